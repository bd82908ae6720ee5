/*
 * Five raw audio resource ids, voice_f_01_quiero to quiero5, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F01QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_01_quiero)
        add(R.raw.voice_f_01_quiero2)
        add(R.raw.voice_f_01_quiero3)
        add(R.raw.voice_f_01_quiero4)
        add(R.raw.voice_f_01_quiero5)
    }
}
