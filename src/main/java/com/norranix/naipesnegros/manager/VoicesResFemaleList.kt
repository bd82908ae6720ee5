/*
 * Builds four voice sets in a fixed order, each a map from the same nine call keys to an integer
 * list made by the matching F01 to F04 voices class. Callers pick a set by list index and then a
 * list by key.
 */
package com.norranix.naipesnegros.manager

/**
 * Being an ArrayList itself, an instance is indexed directly; a key outside the nine gives null
 * from the map.
 */
class VoicesResFemaleList : ArrayList<HashMap<String, ArrayList<Int>>>() {
    /**
     * Runs on each construction, so every instance builds its own four maps and fresh lists.
     */
    init {
        add(hashMapOf(
            "envido" to F01EnvidoVoices(),
            "falta_envido" to F01FaltaEnvidoVoices(),
            "mazo" to F01MazoVoices(),
            "noquiero" to F01NoQuieroVoices(),
            "quiero" to F01QuieroVoices(),
            "real_envido" to F01RealEnvidoVoices(),
            "retruco" to F01RetrucoVoices(),
            "truco" to F01TrucoVoices(),
            "valecuatro" to F01ValeCuatroVoices()
        ))
        // Second set, index 1; the first set sits at index 0.
        add(hashMapOf(
            "envido" to F02EnvidoVoices(),
            "falta_envido" to F02FaltaEnvidoVoices(),
            "mazo" to F02MazoVoices(),
            "noquiero" to F02NoQuieroVoices(),
            "quiero" to F02QuieroVoices(),
            "real_envido" to F02RealEnvidoVoices(),
            "retruco" to F02RetrucoVoices(),
            "truco" to F02TrucoVoices(),
            "valecuatro" to F02ValeCuatroVoices()
        ))
        // Third voice set.
        add(hashMapOf(
            "envido" to F03EnvidoVoices(),
            "falta_envido" to F03FaltaEnvidoVoices(),
            "mazo" to F03MazoVoices(),
            "noquiero" to F03NoQuieroVoices(),
            "quiero" to F03QuieroVoices(),
            "real_envido" to F03RealEnvidoVoices(),
            "retruco" to F03RetrucoVoices(),
            "truco" to F03TrucoVoices(),
            "valecuatro" to F03ValeCuatroVoices()
        ))
        // Last set, index 3, so valid indexes run from 0 to 3.
        add(hashMapOf(
            "envido" to F04EnvidoVoices(),
            "falta_envido" to F04FaltaEnvidoVoices(),
            "mazo" to F04MazoVoices(),
            "noquiero" to F04NoQuieroVoices(),
            "quiero" to F04QuieroVoices(),
            "real_envido" to F04RealEnvidoVoices(),
            "retruco" to F04RetrucoVoices(),
            "truco" to F04TrucoVoices(),
            "valecuatro" to F04ValeCuatroVoices()
        ))
    }
}
