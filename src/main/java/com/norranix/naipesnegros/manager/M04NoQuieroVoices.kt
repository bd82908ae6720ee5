/*
 * Holds three raw resource IDs, added at construction, so valid indices run zero to two.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M04NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_noquiero)
        add(R.raw.voice_m_04_noquiero2)
        add(R.raw.voice_m_04_noquiero3)
    }
}
