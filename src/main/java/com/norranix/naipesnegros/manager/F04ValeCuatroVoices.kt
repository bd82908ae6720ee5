/*
 * Three raw audio resource ids, voice_f_04_valecuatro to valecuatro3, in order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F04ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_04_valecuatro)
        add(R.raw.voice_f_04_valecuatro2)
        add(R.raw.voice_f_04_valecuatro3)
    }
}
