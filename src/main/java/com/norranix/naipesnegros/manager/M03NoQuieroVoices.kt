package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Four raw resource ids for this voice line, added in order so index 0 is the first clip.
 */
class M03NoQuieroVoices : ArrayList<Int>() {
    init {
         R.raw.voice_m_03_noquiero.let {
            add(it)
        }
         R.raw.voice_m_03_noquiero2.let {
            add(it)
        }
         R.raw.voice_m_03_noquiero3.let {
            add(it)
        }
         R.raw.voice_m_03_noquiero4.let {
            add(it)
        }
    }
}
