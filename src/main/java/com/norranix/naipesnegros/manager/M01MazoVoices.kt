/*
 * Holds three raw resource IDs, added in fixed order whenever an instance is built.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M01MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_01_mazo1)
        add(R.raw.voice_m_01_mazo2)
        add(R.raw.voice_m_01_mazo3)
    }
}
