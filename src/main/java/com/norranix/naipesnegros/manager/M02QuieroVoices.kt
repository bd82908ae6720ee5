/*
 * A list of three R.raw resource IDs, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_02_quiero)
        add(R.raw.voice_m_02_quiero2)
        add(R.raw.voice_m_02_quiero3)
    }
}
