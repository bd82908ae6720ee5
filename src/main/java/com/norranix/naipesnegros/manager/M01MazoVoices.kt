package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds the raw resource ids of three voice clips, in file order; the list is never empty after
 * construction.
 */
class M01MazoVoices : ArrayList<Int>() {
    init {
        R.raw.voice_m_01_mazo1.let {
            add(it)
        }
        R.raw.voice_m_01_mazo2.let {
            add(it)
        }
        R.raw.voice_m_01_mazo3.let {
            add(it)
        }

    }
}
