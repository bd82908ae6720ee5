/*
 * Each new instance holds two retruco voice raw resource IDs, in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M01RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_01_retruco)
        add(R.raw.voice_m_01_retruco2)
    }
}
