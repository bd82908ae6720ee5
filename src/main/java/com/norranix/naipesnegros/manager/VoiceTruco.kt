package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceTruco: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "truco".
 */
internal class VoiceTruco(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * A null map or missing "truco" key leaves this empty; a null SoundPool throws here only when
     * there are resources to load.
     */
    init {
        // Each loaded ID keeps the index of its resource in the source list.
        soundPathMap?.get("truco")?.forEach { fileNumber ->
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
