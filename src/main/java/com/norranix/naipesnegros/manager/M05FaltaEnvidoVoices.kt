package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds three raw audio resource ids, indices 0 to 2.
 */
internal class M05FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_faltaenvido)
        add(R.raw.voice_m_05_faltaenvido2)
        add(R.raw.voice_m_05_faltaenvido3)
    }
}
