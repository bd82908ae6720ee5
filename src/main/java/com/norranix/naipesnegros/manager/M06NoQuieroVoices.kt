/*
 * Each new instance holds four noquiero voice raw resource IDs, at indices 0 to 3 in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M06NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_06_noquiero)
        add(R.raw.voice_m_06_noquiero2)
        add(R.raw.voice_m_06_noquiero3)
        add(R.raw.voice_m_06_noquiero4)
    }
}
