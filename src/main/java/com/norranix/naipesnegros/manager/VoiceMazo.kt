package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceMazo: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "mazo".
 */
internal class VoiceMazo(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * A null map or missing "mazo" key leaves this empty; sp!! is reached only when a resource
     * must be loaded.
     */
    init {
        // The IDs are added in resource order, so indexes line up.
        soundPathMap?.get("mazo")?.forEach { fileNumber ->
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
