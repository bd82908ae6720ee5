/*
 * Two raw audio resource ids for valecuatro, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F02ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_02_valecuatro)
        add(R.raw.voice_f_02_valecuatro2)
    }
}
