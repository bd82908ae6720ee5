/*
 * Four raw audio resource ids, voice_f_03_quiero to quiero4, added in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_quiero)
        add(R.raw.voice_f_03_quiero2)
        add(R.raw.voice_f_03_quiero3)
        add(R.raw.voice_f_03_quiero4)
    }
}
