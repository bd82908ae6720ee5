/*
 * Holds eleven raw audio resource ids as a mutable list, filled in insertion order when
 * constructed, so indices 0 to 10 map to the clips added below.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M01NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_01_noquiero)
        add(R.raw.voice_m_01_noquiero2)
        add(R.raw.voice_m_01_noquiero3)
        add(R.raw.voice_m_01_noquiero4)
        add(R.raw.voice_m_01_noquiero5)
        add(R.raw.voice_m_01_noquiero6)
        add(R.raw.voice_m_01_noquiero7)
        add(R.raw.voice_m_01_noquiero8)
        add(R.raw.voice_m_01_noquiero9)
        add(R.raw.voice_m_01_noquiero10)
        add(R.raw.voice_m_01_noquiero11)
    }
}
