/*
 * Nine raw audio resource ids, voice_f_04_envido to envido9, added in order at construction; each
 * instance builds its own mutable list.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F04EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_04_envido)
        add(R.raw.voice_f_04_envido2)
        add(R.raw.voice_f_04_envido3)
        add(R.raw.voice_f_04_envido4)
        add(R.raw.voice_f_04_envido5)
        add(R.raw.voice_f_04_envido6)
        add(R.raw.voice_f_04_envido7)
        add(R.raw.voice_f_04_envido8)
        add(R.raw.voice_f_04_envido9)
    }
}
