/*
 * A list of two R.raw resource IDs filled at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M03FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_03_faltaenvido)
        add(R.raw.voice_m_03_faltaenvido2)
    }
}
