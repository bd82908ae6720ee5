/*
 * Holds two raw resource IDs, added in fixed order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M04MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_mazo)
        add(R.raw.voice_m_04_mazo2)
    }
}
