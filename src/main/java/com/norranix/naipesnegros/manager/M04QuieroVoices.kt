/*
 * Holds four raw resource IDs, added in fixed order at construction, giving each instance its own
 * list.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M04QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_quiero)
        add(R.raw.voice_m_04_quiero2)
        add(R.raw.voice_m_04_quiero3)
        add(R.raw.voice_m_04_quiero4)
    }
}
