package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Four raw resource ids for this voice line; indices 0 to 3 are valid after init.
 */
class M04QuieroVoices : ArrayList<Int>() {
    init {
        R.raw.voice_m_04_quiero.let {
            add(it)
        }
        R.raw.voice_m_04_quiero2.let {
            add(it)
        }
        R.raw.voice_m_04_quiero3.let {
            add(it)
        }
        R.raw.voice_m_04_quiero4.let {
            add(it)
        }

    }
}
