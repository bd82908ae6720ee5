/*
 * Holds five raw resource IDs, added in fixed order at construction, giving each instance its own
 * mutable list.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M03QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_03_quiero)
        add(R.raw.voice_m_03_quiero2)
        add(R.raw.voice_m_03_quiero3)
        add(R.raw.voice_m_03_quiero4)
        add(R.raw.voice_m_03_quiero5)
    }
}
