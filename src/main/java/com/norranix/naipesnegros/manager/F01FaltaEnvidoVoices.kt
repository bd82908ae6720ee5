/*
 * Two raw audio resource ids, both faltaenvido recordings, in fixed order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F01FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_01_faltaenvido)
        add(R.raw.voice_f_01_faltaenvido2)
    }
}
