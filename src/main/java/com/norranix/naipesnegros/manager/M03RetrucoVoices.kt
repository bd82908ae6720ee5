/*
 * Holds two raw resource IDs, added in fixed order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M03RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_03_retruco)
        add(R.raw.voice_m_03_retruco2)
    }
}
