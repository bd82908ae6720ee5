/*
 * Holds three raw audio resource ids, indices 0 to 2, in the order added.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M05NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_noquiero)
        add(R.raw.voice_m_05_noquiero2)
        add(R.raw.voice_m_05_noquiero3)
    }
}
