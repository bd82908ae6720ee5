/*
 * Each new instance holds three quiero voice raw resource IDs, in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M06QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_06_quiero)
        add(R.raw.voice_m_06_quiero2)
        add(R.raw.voice_m_06_quiero3)
    }
}
