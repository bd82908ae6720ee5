/*
 * Three raw audio resource ids, voice_f_02_retruco to retruco3, in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F02RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_02_retruco)
        add(R.raw.voice_f_02_retruco2)
        add(R.raw.voice_f_02_retruco3)
    }
}
