package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceValeCuatro: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "valecuatro".
 */
internal class VoiceValeCuatro(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * The key is "valecuatro" with no underscore; any other spelling finds nothing and leaves this
     * list empty without error.
     */
    init {
        // A null SoundPool throws here only for a non-empty list; IDs keep resource order.
        soundPathMap?.get("valecuatro")?.forEach { fileNumber ->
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
