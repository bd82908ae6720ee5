package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceQuiero: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "quiero".
 */
internal class VoiceQuiero(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * With no map or no "quiero" entry the list stays empty, and sp!! throws only once loading
     * begins.
     */
    init {
        // Each ID takes its resource's position, so index i plays resource i.
        soundPathMap?.get("quiero")?.forEach { fileNumber ->
            this.add(
                soundManager.sp!!.load(
                    applicationContext,
                    fileNumber,
                    1
                )
            )
        }
    }
}
