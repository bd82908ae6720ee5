/*
 * Two raw audio resource ids for mazo, added once at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F01MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_01_mazo)
        add(R.raw.voice_f_01_mazo2)
    }
}
