/*
 * Five raw audio resource ids, voice_f_02_envido to envido5, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F02EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_02_envido)
        add(R.raw.voice_f_02_envido2)
        add(R.raw.voice_f_02_envido3)
        add(R.raw.voice_f_02_envido4)
        add(R.raw.voice_f_02_envido5)
    }
}
