/*
 * Holds two raw audio resource ids; a newly built instance has size 2.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M05ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_valecuatro)
        add(R.raw.voice_m_05_valecuatro2)
    }
}
