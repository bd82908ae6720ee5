package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceFaltaEnvido: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "falta_envido".
 */
internal class VoiceFaltaEnvido(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * When the map is null or lacks "falta_envido", nothing loads and the list stays empty; sp!!
     * throws only once loading starts.
     */
    init {
        // Loading keeps the resource order, so each ID sits at its resource's index.
        soundPathMap?.get("falta_envido")?.forEach { fileNumber ->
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
