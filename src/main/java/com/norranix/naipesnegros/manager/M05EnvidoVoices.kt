/*
 * Holds four raw audio resource ids at indices 0 to 3, in the order added.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M05EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_envido)
        add(R.raw.voice_m_05_envido2)
        add(R.raw.voice_m_05_envido3)
        add(R.raw.voice_m_05_envido4)
    }
}
