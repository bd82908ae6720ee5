/*
 * Six raw audio resource ids, voice_f_01_envido to envido6 in that order; each instance builds its
 * own mutable list.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F01EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_01_envido)
        add(R.raw.voice_f_01_envido2)
        add(R.raw.voice_f_01_envido3)
        add(R.raw.voice_f_01_envido4)
        add(R.raw.voice_f_01_envido5)
        add(R.raw.voice_f_01_envido6)
    }
}
