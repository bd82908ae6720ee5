/*
 * Three raw audio resource ids for mazo, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F04MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_04_mazo)
        add(R.raw.voice_f_04_mazo2)
        add(R.raw.voice_f_04_mazo3)
    }
}
