/*
 * Four raw audio resource ids, voice_f_04_truco to truco4, added in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F04TrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_04_truco)
        add(R.raw.voice_f_04_truco2)
        add(R.raw.voice_f_04_truco3)
        add(R.raw.voice_f_04_truco4)
    }
}
