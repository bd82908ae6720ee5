/*
 * Two raw audio resource ids for realenvido, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F02RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_02_realenvido)
        add(R.raw.voice_f_02_realenvido2)
    }
}
