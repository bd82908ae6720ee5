package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds three raw audio resource ids at indices 0 to 2. The overrides change nothing; they only
 * forward to ArrayList.
 */
internal class M05QuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_quiero)
        add(R.raw.voice_m_05_quiero2)
        add(R.raw.voice_m_05_quiero3)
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
     * Removes by id value. Later indices shift down by one.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
