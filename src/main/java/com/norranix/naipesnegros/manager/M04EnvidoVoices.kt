/*
 * Holds five raw resource IDs, added at construction, so valid indices run zero to four for each
 * instance.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M04EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_envido)
        add(R.raw.voice_m_04_envido2)
        add(R.raw.voice_m_04_envido3)
        add(R.raw.voice_m_04_envido4)
        add(R.raw.voice_m_04_envido5)
    }
}
