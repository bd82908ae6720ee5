/*
 * Two raw audio resource ids for valecuatro, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_valecuatro)
        add(R.raw.voice_f_03_valecuatro2)
    }
}
