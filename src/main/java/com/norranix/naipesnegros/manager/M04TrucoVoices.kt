package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds four raw audio resource ids for this call. Insertion order fixes each clip's index, so
 * reordering changes which clip a given index yields.
 */
internal class M04TrucoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_04_truco)
        add(R.raw.voice_m_04_truco2)
        add(R.raw.voice_m_04_truco3)
        add(R.raw.voice_m_04_truco4)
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
     * Matches by resource id value. Use removeAt for a position.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
