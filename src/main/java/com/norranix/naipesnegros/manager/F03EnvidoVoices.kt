/*
 * Five raw audio resource ids, voice_f_03_envido to envido5, added in order at construction.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

class F03EnvidoVoices : ArrayList<Int>() {
    init {
        add(R.raw.voice_f_03_envido)
        add(R.raw.voice_f_03_envido2)
        add(R.raw.voice_f_03_envido3)
        add(R.raw.voice_f_03_envido4)
        add(R.raw.voice_f_03_envido5)
    }
}
