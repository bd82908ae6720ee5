package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds three raw audio resource ids at indices 0 to 2.
 */
internal class M05QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_quiero)
        add(R.raw.voice_m_05_quiero2)
        add(R.raw.voice_m_05_quiero3)
    }
}
