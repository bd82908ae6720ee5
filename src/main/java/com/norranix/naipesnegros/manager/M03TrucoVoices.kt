package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Four raw resource ids for this voice line; indices 0 to 3 are valid after init.
 */
class M03TrucoVoices : ArrayList<Int>() {
    init {
        R.raw.voice_m_03_truco.let {
            add(it)
        }
        R.raw.voice_m_03_truco2.let {
            add(it)
        }
        R.raw.voice_m_03_truco3.let {
            add(it)
        }
        R.raw.voice_m_03_truco4.let {
            add(it)
        }

    }
}
