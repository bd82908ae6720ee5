/*
 * Builds, at construction, a fixed table of six maps, one per male voice, where list position is
 * the voice index and each map ties the same nine call keys to a list of raw sound resource ids.
 * Every instance creates its own maps and constructs a new list object for each key.
 */
package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

// One entry per male voice: maps each call to the raw sound resources that can be played for it
class VoicesResMaleList : ArrayList<HashMap<String, ArrayList<Int>>>() {
    /**
     * Runs once per instance, and the add order fixes the indices: the first map is index 0 and
     * the sixth is index 5, so inserting or reordering entries shifts every later voice's index.
     */
    init {
        // Keys are plain strings matched exactly, so a lookup with a key not listed here, such as
        // a misspelling, returns null from the HashMap rather than an empty list.
        add(hashMapOf("envido" to M01EnvidoVoices(), "falta_envido" to M01FaltaEnvidoVoices(), "mazo" to M01MazoVoices(), "noquiero" to M01NoQuieroVoices(),
            "quiero" to M01QuieroVoices(), "real_envido" to M01RealEnvidoVoices(), "retruco" to M01RetrucoVoices(), "truco" to M01TrucoVoices(), "valecuatro" to object : ArrayList<Int>() {
                // Voice index 0 builds its valecuatro list inline as an anonymous ArrayList
                // holding two resources, in that order, instead of using a named list class like
                // the other voices.
                init { add(R.raw.voice_m_01_valecuatro); add(R.raw.voice_m_01_valecuatro2) }
            }))
        add(hashMapOf("envido" to M02EnvidoVoices(), "falta_envido" to M02FaltaEnvidoVoices(), "mazo" to M02MazoVoices(), "noquiero" to M02NoQuieroVoices(),
            "quiero" to M02QuieroVoices(), "real_envido" to M02RealEnvidoVoices(), "retruco" to M02RetrucoVoices(), "truco" to M02TrucoVoices(), "valecuatro" to M02ValeCuatroVoices()))
        add(hashMapOf("envido" to M03EnvidoVoices(), "falta_envido" to M03FaltaEnvidoVoices(), "mazo" to M03MazoVoices(), "noquiero" to M03NoQuieroVoices(),
            "quiero" to M03QuieroVoices(), "real_envido" to M03RealEnvidoVoices(), "retruco" to M03RetrucoVoices(), "truco" to M03TrucoVoices(), "valecuatro" to M03ValeCuatroVoices()))
        add(hashMapOf("envido" to M04EnvidoVoices(), "falta_envido" to M04FaltaEnvidoVoices(), "mazo" to M04MazoVoices(), "noquiero" to M04NoQuieroVoices(),
            "quiero" to M04QuieroVoices(), "real_envido" to M04RealEnvidoVoices(), "retruco" to M04RetrucoVoices(), "truco" to M04TrucoVoices(), "valecuatro" to M04ValeCuatroVoices()))
        add(hashMapOf("envido" to M05EnvidoVoices(), "falta_envido" to M05FaltaEnvidoVoices(), "mazo" to M05MazoVoices(), "noquiero" to M05NoQuieroVoices(),
            "quiero" to M05QuieroVoices(), "real_envido" to M05RealEnvidoVoices(), "retruco" to M05RetrucoVoices(), "truco" to M05TrucoVoices(), "valecuatro" to M05ValeCuatroVoices()))
        // This is the last entry, index 5, so the list size is 6 and any voice index passed to get
        // must lie in 0 to 5 or it throws IndexOutOfBoundsException.
        add(hashMapOf("envido" to M06EnvidoVoices(), "falta_envido" to M06FaltaEnvidoVoices(), "mazo" to M06MazoVoices(), "noquiero" to M06NoQuieroVoices(),
            "quiero" to M06QuieroVoices(), "real_envido" to M06RealEnvidoVoices(), "retruco" to M06RetrucoVoices(), "truco" to M06TrucoVoices(), "valecuatro" to M06ValeCuatroVoices()))
    }
}
