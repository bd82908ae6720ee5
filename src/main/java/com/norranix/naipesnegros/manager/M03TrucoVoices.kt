/*
 * Holds four raw resource IDs, added at construction, so valid indices run zero to three.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M03TrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_03_truco)
        add(R.raw.voice_m_03_truco2)
        add(R.raw.voice_m_03_truco3)
        add(R.raw.voice_m_03_truco4)
    }
}
