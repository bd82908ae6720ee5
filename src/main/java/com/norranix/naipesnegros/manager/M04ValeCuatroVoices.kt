package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds one raw audio resource id. Removing it leaves the list empty, and any later index access
 * then fails.
 */
internal class M04ValeCuatroVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_valecuatro)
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
