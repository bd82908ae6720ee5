/*
 * Holds two raw audio resource ids, added in order at indices 0 and 1.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M05RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_retruco)
        add(R.raw.voice_m_05_retruco2)
    }
}
