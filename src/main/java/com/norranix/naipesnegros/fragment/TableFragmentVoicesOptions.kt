/*
 * A fixed list of the voices on offer, filled in order when the list is created. Each entry gets a
 * display name, a one-letter string and an int.
 */
package com.norranix.naipesnegros.fragment

import com.norranix.naipesnegros.model.Voice

internal class TableFragmentVoicesOptions: ArrayList<Voice>() {
    /**
     * There are ten entries, and the int values repeat between entries whose letter differs.
     */
    init {
        add(Voice("Tom\u00e1s Denight", "m", 1))
        add(Voice("Eli Lightblue", "f", 0))
        add(Voice("Pablito Cancheretti", "m", 2))
        add(Voice("Carla Patu", "f", 1))
        add(Voice("Gustavo Zarro\u0301n", "m", 3))
        add(Voice("Mimi Mosa", "f", 2))
        add(Voice("Jose\u0301 Cepaz", "m", 4))
        add(Voice("Ani G", "f", 3))
        add(Voice("Oriana Tag", "m", 5))
        add(Voice("Toma\u0301s a las 0 Hs.", "m", 0))
    }
}
