/*
 * Each new instance holds two realenvido voice raw resource IDs, in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M01RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_01_realenvido)
        add(R.raw.voice_m_01_realenvido2)
    }
}
