/*
 * Each new instance holds two valecuatro voice raw resource IDs, in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M06ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_06_valecuatro)
        add(R.raw.voice_m_06_valecuatro2)
    }
}
