package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds two raw audio resource ids at indices 0 and 1, in listed order. Each instance starts with
 * its own fresh list.
 */
internal class M05MazoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_mazo)
        add(R.raw.voice_m_05_mazo2)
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
     * Matches by id value. Use removeAt for an index.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
