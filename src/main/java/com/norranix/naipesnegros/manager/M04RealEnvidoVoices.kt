/*
 * Holds two raw resource IDs, added in fixed order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M04RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_realenvido)
        add(R.raw.voice_m_04_realenvido2)
    }
}
