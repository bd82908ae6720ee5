/*
 * Holds four raw audio resource ids at indices 0 to 3, added during construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M05TrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_truco)
        add(R.raw.voice_m_05_truco2)
        add(R.raw.voice_m_05_truco3)
        add(R.raw.voice_m_05_truco4)
    }
}
