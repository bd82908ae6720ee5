package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds eleven raw audio resource ids, indices 0 to 10, in the order listed. Removing entries
 * shrinks size, and later indices shift down by one.
 */
internal class M01NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_01_noquiero)
        add(R.raw.voice_m_01_noquiero2)
        add(R.raw.voice_m_01_noquiero3)
        add(R.raw.voice_m_01_noquiero4)
        add(R.raw.voice_m_01_noquiero5)
        add(R.raw.voice_m_01_noquiero6)
        add(R.raw.voice_m_01_noquiero7)
        add(R.raw.voice_m_01_noquiero8)
        add(R.raw.voice_m_01_noquiero9)
        add(R.raw.voice_m_01_noquiero10)
        add(R.raw.voice_m_01_noquiero11)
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
     * Removes the first entry equal to this id value. An Int here is an element, not a position.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    /**
     * Takes a position. It throws if the index is outside 0 until size.
     */
    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
