package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceRealEnvido: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "real_envido".
 */
internal class VoiceRealEnvido(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * With no map or no "real_envido" entry the list stays empty, and sp!! throws only if at least
     * one resource is loaded.
     */
    init {
        // The order of the loaded IDs matches the resource list, so index i plays resource i.
        soundPathMap?.get("real_envido")?.forEach { fileNumber ->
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
