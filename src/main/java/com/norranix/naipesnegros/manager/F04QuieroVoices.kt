/*
 * Four raw audio resource ids, voice_f_04_quiero to quiero4, added in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F04QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_04_quiero)
        add(R.raw.voice_f_04_quiero2)
        add(R.raw.voice_f_04_quiero3)
        add(R.raw.voice_f_04_quiero4)
    }
}
