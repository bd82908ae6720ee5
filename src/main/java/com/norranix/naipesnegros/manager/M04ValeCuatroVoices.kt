/*
 * Holds a single raw audio resource id at index 0.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

internal class M04ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_valecuatro)
    }
}
