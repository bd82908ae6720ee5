/*
 * Two raw audio resource ids for retruco, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F01RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_01_retruco)
        add(R.raw.voice_f_01_retruco2)
    }
}
