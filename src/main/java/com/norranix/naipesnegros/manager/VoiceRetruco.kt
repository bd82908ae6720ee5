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
        val myList1: ArrayList<Int>? = soundPathMap?.get("retruco")
        // IDs follow resource order, so index i plays resource i.
        myList1?.forEach { fileNumber ->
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
