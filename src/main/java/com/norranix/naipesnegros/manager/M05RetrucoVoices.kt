package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds two raw audio resource ids at indices 0 and 1. Each instance starts with this list filled.
 */
internal class M05RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_retruco)
        add(R.raw.voice_m_05_retruco2)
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
     * Removes by id value. Use removeAt to remove a position.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
