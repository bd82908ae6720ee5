package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Five raw resource ids for this voice line; size is 5 once init finishes, so indices 0 to 4 are
 * valid.
 */
class M04EnvidoVoices : ArrayList<Int>() {
    init {
        R.raw.voice_m_04_envido.let {
            add(it)
        }
        R.raw.voice_m_04_envido2.let {
            add(it)
        }
        R.raw.voice_m_04_envido3.let {
            add(it)
        }
        R.raw.voice_m_04_envido4.let {
            add(it)
        }
        R.raw.voice_m_04_envido5.let {
            add(it)
        }
    }
}
