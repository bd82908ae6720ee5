package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds two raw audio resource ids in listed order. If both are removed, the list is empty and any
 * index access fails.
 */
internal class M05RealEnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_realenvido)
        add(R.raw.voice_m_05_realenvido2)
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
     * Matches by id value, not index.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
