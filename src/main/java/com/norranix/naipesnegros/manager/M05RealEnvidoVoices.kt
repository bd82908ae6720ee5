/*
 * Holds two raw audio resource ids, filled at construction, at indices 0 and 1.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M05RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_realenvido)
        add(R.raw.voice_m_05_realenvido2)
    }
}
