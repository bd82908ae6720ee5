/*
 * Three raw audio resource ids, voice_f_03_retruco to retruco3, in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_retruco)
        add(R.raw.voice_f_03_retruco2)
        add(R.raw.voice_f_03_retruco3)
    }
}
