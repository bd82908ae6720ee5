package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds two raw audio resource ids at indices 0 and 1. Removing both leaves an empty list, and
 * indexing it then fails.
 */
internal class M05ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_valecuatro)
        add(R.raw.voice_m_05_valecuatro2)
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
     * Matches by id value, not by position.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
