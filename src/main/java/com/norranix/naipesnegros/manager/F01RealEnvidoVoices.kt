/*
 * Three raw audio resource ids for realenvido, in order, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F01RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_01_realenvido)
        add(R.raw.voice_f_01_realenvido2)
        add(R.raw.voice_f_01_realenvido3)
    }
}
