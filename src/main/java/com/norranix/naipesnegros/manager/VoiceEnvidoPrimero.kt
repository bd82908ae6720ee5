package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceEnvidoPrimero: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "envido_primero".
 */
internal class VoiceEnvidoPrimero(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * A null map or absent "envido_primero" key yields an empty list; sp!! is only evaluated, and
     * can only throw, when there is a resource to load.
     */
    init {
        // IDs keep the resource order, so index i maps to resource i.
        soundPathMap?.get("envido_primero")?.forEach { fileNumber ->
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
