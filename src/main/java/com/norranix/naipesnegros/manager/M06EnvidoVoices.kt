/*
 * Each new instance holds five envido voice raw resource IDs, at indices 0 to 4 in add order.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M06EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_06_envido)
        add(R.raw.voice_m_06_envido2)
        add(R.raw.voice_m_06_envido3)
        add(R.raw.voice_m_06_envido4)
        add(R.raw.voice_m_06_envido5)

    }
}
