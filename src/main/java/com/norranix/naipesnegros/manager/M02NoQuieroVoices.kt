/*
 * A list of ten R.raw resource IDs filled at construction, which stays mutable afterwards.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class M02NoQuieroVoices : ArrayList<Int>() {
    init {
        // Every new instance runs these adds again on an empty list, so each starts with size 10.
        add(R.raw.voice_m_02_noquiero)
        add(R.raw.voice_m_02_noquiero2)
        add(R.raw.voice_m_02_noquiero3)
        add(R.raw.voice_m_02_noquiero4)
        add(R.raw.voice_m_02_noquiero5)
        add(R.raw.voice_m_02_noquiero6)
        add(R.raw.voice_m_02_noquiero7)
        add(R.raw.voice_m_02_noquiero8)
        add(R.raw.voice_m_02_noquiero9)
        add(R.raw.voice_m_02_noquiero10)
    }
}
