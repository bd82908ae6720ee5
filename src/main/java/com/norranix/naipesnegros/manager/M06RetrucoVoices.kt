/*
 * Each new instance holds two retruco voice raw resource IDs, in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M06RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_06_retruco)
        add(R.raw.voice_m_06_retruco2)
    }
}
