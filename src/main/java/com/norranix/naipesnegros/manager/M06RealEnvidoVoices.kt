/*
 * Each new instance holds three realenvido voice raw resource IDs, at indices 0 to 2.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M06RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_06_realenvido)
        add(R.raw.voice_m_06_realenvido2)
        add(R.raw.voice_m_06_realenvido3)
    }
}
