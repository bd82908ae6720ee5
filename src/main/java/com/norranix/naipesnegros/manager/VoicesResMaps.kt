package com.norranix.naipesnegros.manager

/**
 * Each element is one voice set mapping the same nine call keys to its clip lists; a lookup by
 * list index and key assumes all four maps share exactly these keys.
 */
class VoicesResMaps : ArrayList<HashMap<String, ArrayList<Int>>>() {
    init {
        add(hashMapOf(
            "envido" to VoicesResFemale1(),
            "falta_envido" to SoundManagerVoices2(),
            "mazo" to VoicesF01Mazo(),
            "noquiero" to VoicesF01Noquiero(),
            "quiero" to VoicesF01Quiero(),
            "real_envido" to VoicesF01Realenvido(),
            "retruco" to VoicesF01Retruco(),
            "truco" to VoicesF01Truco(),
            "valecuatro" to VoicesResItem9()
        ))
        // Second voice set; keys must match the first map or a lookup by key returns null.
        add(hashMapOf(
            "envido" to VoicesResFemale10(),
            "falta_envido" to VoicesResFemale11(),
            "mazo" to VoicesResFemale12(),
            "noquiero" to VoicesResFemale13(),
            "quiero" to VoicesResFemale14(),
            "real_envido" to VoicesResFemale15(),
            "retruco" to VoicesResFemale16(),
            "truco" to VoicesResFemale17(),
            "valecuatro" to SoundManagerVoices18()
        ))
        // Third voice set.
        add(hashMapOf(
            "envido" to SoundManagerVoices19(),
            "falta_envido" to SoundManagerVoices20(),
            "mazo" to SoundManagerVoices21(),
            "noquiero" to SoundManagerVoices22(),
            "quiero" to SoundManagerVoices23(),
            "real_envido" to SoundManagerVoices24(),
            "retruco" to SoundManagerVoices25(),
            "truco" to SoundManagerVoices26(),
            "valecuatro" to SoundManagerVoices27()
        ))
        // Fourth voice set, so valid indices run 0 to 3.
        add(hashMapOf(
            "envido" to SoundManagerVoices28(),
            "falta_envido" to SoundManagerVoices29(),
            "mazo" to VoicesF04Mazo(),
            "noquiero" to VoicesF04Noquiero(),
            "quiero" to VoicesF04Quiero(),
            "real_envido" to VoicesF04Realenvido(),
            "retruco" to VoicesF04Retruco(),
            "truco" to VoicesF04Truco(),
            "valecuatro" to VoicesF04Valecuatro()
        ))
    }
}
