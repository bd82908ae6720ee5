package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds three raw audio resource ids at indices 0 to 2. Each instance starts full, so removals
 * affect only that instance.
 */
internal class M05NoQuieroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_noquiero)
        add(R.raw.voice_m_05_noquiero2)
        add(R.raw.voice_m_05_noquiero3)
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
     * Removes by id value and returns false when the id is absent.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
