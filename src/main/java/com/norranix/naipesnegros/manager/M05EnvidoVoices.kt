package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds four raw audio resource ids. Each add appends, so indices run 0 to 3 in the listed order,
 * and size stays 4 unless entries are removed.
 */
internal class M05EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_m_05_envido)
        add(R.raw.voice_m_05_envido2)
        add(R.raw.voice_m_05_envido3)
        add(R.raw.voice_m_05_envido4)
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
     * Matches by id value. Removing shifts later indices down by one.
     */
    override fun remove(element: Int): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Int {
        return super.removeAt(index)
    }
}
