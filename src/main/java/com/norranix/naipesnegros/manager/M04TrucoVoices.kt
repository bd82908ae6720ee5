/*
 * Holds four raw audio resource ids, added at construction, at indices 0 to 3.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M04TrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_truco)
        add(R.raw.voice_m_04_truco2)
        add(R.raw.voice_m_04_truco3)
        add(R.raw.voice_m_04_truco4)
    }
}
