/*
 * A list of three R.raw resource IDs, added in a fixed order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M01FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_01_falta_envido)
        add(R.raw.voice_m_01_falta_envido2)
        add(R.raw.voice_m_01_falta_envido3)
    }
}
