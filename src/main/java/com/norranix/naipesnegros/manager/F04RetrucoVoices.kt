/*
 * Two raw audio resource ids for retruco, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F04RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_04_retruco)
        add(R.raw.voice_f_04_retruco2)
    }
}
