/*
 * Two raw audio resource ids for faltaenvido, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F02FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_02_faltaenvido)
        add(R.raw.voice_f_02_faltaenvido2)
    }
}
