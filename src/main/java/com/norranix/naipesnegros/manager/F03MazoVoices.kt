/*
 * Three raw audio resource ids for mazo, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_mazo)
        add(R.raw.voice_f_03_mazo2)
        add(R.raw.voice_f_03_mazo3)
    }
}
