package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceEnvidoEnvido: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "envido_envido".
 */
internal class VoiceEnvidoEnvido(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * A null map or a missing "envido_envido" key leaves this list empty, and then sp is never
     * read, so a null SoundPool only fails when IDs exist.
     */
    init {
        // Each ID lands at the same index as its raw resource, so position i plays resource i.
        soundPathMap?.get("envido_envido")?.forEach { fileNumber ->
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
