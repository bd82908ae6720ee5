/*
 * A list of ten R.raw resource IDs filled at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02EnvidoVoices : ArrayList<Int>() {
    init {
        // The order of these calls fixes each ID's index, from 0 here to 9 for the last.
        add(R.raw.voice_m_02_envido)
        add(R.raw.voice_m_02_envido2)
        add(R.raw.voice_m_02_envido3)
        add(R.raw.voice_m_02_envido4)
        add(R.raw.voice_m_02_envido5)
        add(R.raw.voice_m_02_envido6)
        add(R.raw.voice_m_02_envido7)
        add(R.raw.voice_m_02_envido8)
        add(R.raw.voice_m_02_envido9)
        add(R.raw.voice_m_02_envido10)
    }
}
