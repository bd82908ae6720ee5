/*
 * Holds one raw audio resource id, voice_f_03_faltaenvido, from construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_faltaenvido)
    }
}
