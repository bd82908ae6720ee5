/*
 * A list of six R.raw resource IDs filled at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M03EnvidoVoices : ArrayList<Int>() {
    init {
        // These adds run in order, giving the IDs indices 0 through 5.
        add(R.raw.voice_m_03_envido)
        add(R.raw.voice_m_03_envido2)
        add(R.raw.voice_m_03_envido3)
        add(R.raw.voice_m_03_envido4)
        add(R.raw.voice_m_03_envido5)
        add(R.raw.voice_m_03_envido6)
    }
}
