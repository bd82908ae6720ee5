/*
 * Each new instance holds three truco voice raw resource IDs, in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M06TrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_06_truco)
        add(R.raw.voice_m_06_truco2)
        add(R.raw.voice_m_06_truco3)
    }
}
