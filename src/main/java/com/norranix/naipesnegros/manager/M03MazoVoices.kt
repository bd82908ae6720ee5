/*
 * A list with a single R.raw resource ID, added at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M03MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_03_mazo)
    }
}
