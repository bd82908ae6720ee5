/*
 * A list holding three R.raw resource IDs, added when each instance is constructed.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_02_faltaenvido)
        add(R.raw.voice_m_02_faltaenvido2)
        add(R.raw.voice_m_02_faltaenvido3)
    }
}
