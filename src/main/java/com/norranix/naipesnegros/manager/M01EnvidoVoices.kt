package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * M01EnvidoVoices: Holds a record of all of the raw files associated with
 * the pronunciation of Envido.
 */
internal class M01EnvidoVoices : ArrayList<Int>() {
    /**
     * Insertion order fixes the indexes: envido is 0 and envido10 is 9, ten entries in all.
     */
    init {
        // Bound a pick by size: a hard-coded count taken from a shorter list would never reach the
        // last clips here.
        add(R.raw.voice_m_01_envido)
        add(R.raw.voice_m_01_envido2)
        add(R.raw.voice_m_01_envido3)
        add(R.raw.voice_m_01_envido4)
        add(R.raw.voice_m_01_envido5)
        add(R.raw.voice_m_01_envido6)
        add(R.raw.voice_m_01_envido7)
        add(R.raw.voice_m_01_envido8)
        add(R.raw.voice_m_01_envido9)
        add(R.raw.voice_m_01_envido10)
    }
}
