/*
 * Six raw audio resource ids, voice_f_01_noquiero to noquiero6 in order; each instance builds its
 * own mutable list.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F01NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_01_noquiero)
        add(R.raw.voice_f_01_noquiero2)
        add(R.raw.voice_f_01_noquiero3)
        add(R.raw.voice_f_01_noquiero4)
        add(R.raw.voice_f_01_noquiero5)
        add(R.raw.voice_f_01_noquiero6)
    }
}
