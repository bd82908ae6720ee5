package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

/**
 * Holds the "valecuatro" clips for the first voice set in VoicesResFemaleList, two interchangeable
 * recordings.
 */
class F01ValeCuatroVoices : ArrayList<Int>() {
    /**
     * List order sets which recording each index plays.
     */
    init {
        add(R.raw.voice_f_01_valecuatro)
        add(R.raw.voice_f_01_valecuatro2)
    }
}
