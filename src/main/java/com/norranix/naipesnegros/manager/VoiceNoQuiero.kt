package com.norranix.naipesnegros.manager

import android.content.Context

/**
 * VoiceNoQuiero: custom ArrayList<Int> to hold loaded SoundPool sound IDs
 * for the raw resources in HashMap key "noquiero".
 */
internal class VoiceNoQuiero(soundPathMap: HashMap<String, ArrayList<Int>>?, soundManager: SoundManager, applicationContext: Context) :
    ArrayList<Int>() {
    /**
     * The key is "noquiero" with no underscore; a mismatch leaves this empty silently instead of
     * failing.
     */
    init {
        // A null SoundPool fails only here, on the first load; IDs keep resource order.
        soundPathMap?.get("noquiero")?.forEach { fileNumber ->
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
