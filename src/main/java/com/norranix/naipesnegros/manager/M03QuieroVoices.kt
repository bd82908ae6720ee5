package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Five raw resource ids for this voice line; size is 5 once init finishes, so indices 0 to 4 are
 * valid.
 */
class M03QuieroVoices : ArrayList<Int>() {
    init {
        R.raw.voice_m_03_quiero.let {
            add(it)
        }
        R.raw.voice_m_03_quiero2.let {
            add(it)
        }
        R.raw.voice_m_03_quiero3.let {
            add(it)
        }
        R.raw.voice_m_03_quiero4.let {
            add(it)
        }
        R.raw.voice_m_03_quiero5.let {
            add(it)
        }

    }
}
