package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceRetruco: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "retruco".
 */
internal class VoiceRetruco(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * A null map or absent "retruco" entry gives an empty list; sp!! fails only if a resource must
     * be loaded.
     */
    init {
        // IDs follow resource order, so index i plays resource i.
        soundPathMap?.get("retruco")?.forEach { fileNumber ->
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
