/*
 * Three raw audio resource ids for mazo, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F02MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_02_mazo)
        add(R.raw.voice_f_02_mazo2)
        add(R.raw.voice_f_02_mazo3)
    }
}
