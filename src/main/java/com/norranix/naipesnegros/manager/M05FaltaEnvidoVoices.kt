package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds three raw audio resource ids, indices 0 to 2. Every override passes straight to ArrayList,
 * so list behaviour is unchanged.
 */
internal class M05FaltaEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_faltaenvido)
        add(R.raw.voice_m_05_faltaenvido2)
        add(R.raw.voice_m_05_faltaenvido3)
    }

    override val size: Int
        get() = super.size

    override fun contains(o: Int): Boolean {
        return super.contains(o)
    }

    override fun indexOf(element: Int): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Int): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes the first match by id value, not by position.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
