package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds the raw audio resource ids for this call as a mutable list; a single entry means every
 * pick returns the same clip.
 */
internal class M04RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_retruco)
    }
}
