/*
 * Two R.raw resource IDs, added in this order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_02_valecuatro)
        add(R.raw.voice_m_02_valecuatro2)
    }
}
