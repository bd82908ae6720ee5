/*
 * Holds two R.raw resource IDs, added when the list is created.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_02_retruco)
        add(R.raw.voice_m_02_retruco2)
    }
}
