package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds the raw audio resource ids for this call as a mutable list; a single entry means every
 * pick returns the same clip. The overrides only delegate to ArrayList.
 */
internal class M04RetrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_retruco)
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
     * Removes by resource id value, not by position.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
