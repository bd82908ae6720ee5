package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

// One entry per male voice: maps each call to the raw sound resources that can be played for it
class VoicesResMaleList : ArrayList<HashMap<String, ArrayList<Int>>>() {
    /**
     * Each add appends one voice, so a voice's index in this list is its insertion order;
     * reordering these calls changes which voice an index selects.
     */
    init {
        // Every voice map carries the same nine keys, so a lookup by any of these call names finds
        // a list for each voice.
        add(hashMapOf("envido" to VoiceEnvidoRawIds(), "falta_envido" to M01FaltaEnvidoVoices(), "mazo" to VoiceM01Mazo(), "noquiero" to M01NoQuieroVoices(),
            "quiero" to M01QuieroVoices(), "real_envido" to M01RealEnvidoVoices(), "retruco" to M01RetrucoVoices(), "truco" to M01TrucoVoices(), "valecuatro" to object : ArrayList<Int>() {
                init { add(R.raw.voice_m_01_valecuatro); add(R.raw.voice_m_01_valecuatro2) }
            }))
        add(hashMapOf("envido" to M02EnvidoVoices(), "falta_envido" to M02FaltaEnvidoVoices(), "mazo" to M02MazoVoices(), "noquiero" to M02NoQuieroVoices(),
            "quiero" to M02QuieroVoices(), "real_envido" to M02RealEnvidoVoices(), "retruco" to M02RetrucoVoices(), "truco" to M02TrucoVoices(), "valecuatro" to M02ValeCuatroVoices()))
        add(hashMapOf("envido" to M03EnvidoVoices(), "falta_envido" to M03FaltaEnvidoVoices(), "mazo" to M03MazoVoices(), "noquiero" to VoiceM03NoQuiero(),
            "quiero" to VoiceM03Quiero(), "real_envido" to VoiceM03RealEnvido(), "retruco" to VoiceM03Retruco(), "truco" to VoiceM03Truco(), "valecuatro" to VoiceM03ValeCuatro()))
        add(hashMapOf("envido" to VoiceM04Envido(), "falta_envido" to VoiceM04FaltaEnvido(), "mazo" to VoiceM04Mazo(), "noquiero" to VoiceM04NoQuiero(),
            "quiero" to VoiceM04Quiero(), "real_envido" to VoiceM04RealEnvido(), "retruco" to M04RetrucoVoices(), "truco" to M04TrucoVoices(), "valecuatro" to M04ValeCuatroVoices()))
        add(hashMapOf("envido" to M05EnvidoVoices(), "falta_envido" to M05FaltaEnvidoVoices(), "mazo" to M05MazoVoices(), "noquiero" to M05NoQuieroVoices(),
            "quiero" to M05QuieroVoices(), "real_envido" to M05RealEnvidoVoices(), "retruco" to M05RetrucoVoices(), "truco" to M05TrucoVoices(), "valecuatro" to M05ValeCuatroVoices()))
        // Sixth and last voice, so valid indices run from zero to five.
        add(hashMapOf("envido" to M06EnvidoVoices(), "falta_envido" to M06FaltaEnvidoVoices(), "mazo" to M06MazoVoices(), "noquiero" to M06NoQuieroVoices(),
            "quiero" to M06QuieroVoices(), "real_envido" to M06RealEnvidoVoices(), "retruco" to M06RetrucoVoices(), "truco" to M06TrucoVoices(), "valecuatro" to M06ValeCuatroVoices()))
    }
}
