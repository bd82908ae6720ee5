/*
 * Holds two raw audio resource ids at indices 0 and 1.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M05MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_mazo)
        add(R.raw.voice_m_05_mazo2)
    }
}
