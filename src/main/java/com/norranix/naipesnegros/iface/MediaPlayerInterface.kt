/*
 * Declares music controls: start intro, profile or game music, stop playback, and set volume.
 */
package com.norranix.naipesnegros.iface

interface MediaPlayerInterface {
    fun startIntroMusic()
    fun startProfileMusic()
    fun startGameMusic()
    fun stopMusic()
    fun setVolume(vol: Float)
}
