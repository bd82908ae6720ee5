/*
 * A list of eight R.raw resource IDs filled at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02TrucoVoices : ArrayList<Int>() {
    init {
        // The ID added first lands at index 0, and the last one lands at index 7.
        add(R.raw.voice_m_02_truco)
        add(R.raw.voice_m_02_truco2)
        add(R.raw.voice_m_02_truco3)
        add(R.raw.voice_m_02_truco4)
        add(R.raw.voice_m_02_truco5)
        add(R.raw.voice_m_02_truco6)
        add(R.raw.voice_m_02_truco7)
        add(R.raw.voice_m_02_truco8)
    }
}
