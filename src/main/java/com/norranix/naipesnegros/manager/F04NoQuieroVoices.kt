/*
 * Three raw audio resource ids, voice_f_04_noquiero to noquiero3, in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F04NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_04_noquiero)
        add(R.raw.voice_f_04_noquiero2)
        add(R.raw.voice_f_04_noquiero3)
    }
}
