/*
 * Three raw audio resource ids, voice_f_03_noquiero to noquiero3, in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_noquiero)
        add(R.raw.voice_f_03_noquiero2)
        add(R.raw.voice_f_03_noquiero3)
    }
}
