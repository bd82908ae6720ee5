/*
 * Each new instance holds three quiero voice raw resource IDs, in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M01QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_01_quiero)
        add(R.raw.voice_m_01_quiero2)
        add(R.raw.voice_m_01_quiero3)
    }
}
