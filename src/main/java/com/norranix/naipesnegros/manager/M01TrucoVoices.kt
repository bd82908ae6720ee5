/*
 * Each new instance holds eight truco voice raw resource IDs in a mutable list.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M01TrucoVoices : ArrayList<Int>() {
    /**
     * The add order fixes the indices, so truco sits at 0 and truco8 at 7.
     */
    init {
        add(R.raw.voice_m_01_truco)
        add(R.raw.voice_m_01_truco2)
        add(R.raw.voice_m_01_truco3)
        add(R.raw.voice_m_01_truco4)
        add(R.raw.voice_m_01_truco5)
        add(R.raw.voice_m_01_truco6)
        add(R.raw.voice_m_01_truco7)
        add(R.raw.voice_m_01_truco8)
    }
}
