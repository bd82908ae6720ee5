/*
 * Three raw audio resource ids for truco, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03TrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_truco)
        add(R.raw.voice_f_03_truco2)
        add(R.raw.voice_f_03_truco3)
    }
}
