package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Two raw resource ids for this voice line, in order; size is 2 after construction.
 */
class M03ValeCuatroVoices : ArrayList<Int>() {
    init {
        R.raw.voice_m_03_valecuatro.let {
            add(it)
        }
        R.raw.voice_m_03_valecuatro2.let {
            add(it)
        }
    }
}
