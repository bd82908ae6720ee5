/*
 * A list of two R.raw resource IDs filled at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_02_realenvido)
        add(R.raw.voice_m_02_realenvido2)
    }
}
