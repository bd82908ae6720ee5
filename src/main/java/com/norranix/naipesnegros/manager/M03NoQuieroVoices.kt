/*
 * Holds four raw resource IDs, added at construction, so index zero is always the first entry.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M03NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_03_noquiero)
        add(R.raw.voice_m_03_noquiero2)
        add(R.raw.voice_m_03_noquiero3)
        add(R.raw.voice_m_03_noquiero4)
    }
}
