/*
 * Builds a three-element list of R.raw resource IDs on construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_02_mazo)
        add(R.raw.voice_m_02_mazo2)
        add(R.raw.voice_m_02_mazo3)
    }
}
