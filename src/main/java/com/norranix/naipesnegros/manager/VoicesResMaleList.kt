package com.norranix.naipesnegros.manager

import com.norranix.naipesnegros.R

// One entry per male voice: maps each call to the raw sound resources that can be played for it
class VoicesResMaleList : ArrayList<HashMap<String, ArrayList<Int?>>>() {
    /**
     * Each add appends one voice, so a voice's index in this list is its insertion order;
     * reordering these calls changes which voice an index selects.
     */
    init {
        // Every voice map carries the same nine keys, so a lookup by any of these call names finds
        // a list for each voice.
        add(hashMapOf("envido" to VoicesResMale1(), "falta_envido" to VoicesResMale2(), "mazo" to VoicesResMale3(), "noquiero" to VoicesResMale4(),
            "quiero" to VoicesResMale5(), "real_envido" to VoicesResMale6(), "retruco" to VoicesResMale7(), "truco" to VoicesResMale8(), "valecuatro" to object : ArrayList<Int?>() {
                init { add(R.raw.voice_m_01_valecuatro); add(R.raw.voice_m_01_valecuatro2) }
            }))
        // Second voice; its lists come from consecutively numbered classes, nine per voice.
        add(hashMapOf("envido" to VoicesResMale10(), "falta_envido" to VoicesResMale11(), "mazo" to VoicesResMale12(), "noquiero" to VoicesResMale13(),
            "quiero" to VoicesResMale14(), "real_envido" to VoicesResMale15(), "retruco" to VoicesResMale16(), "truco" to VoicesResMale17(), "valecuatro" to VoicesResMale18()))
        // Each voice's classes follow on from the previous voice's, nine numbers further on.
        add(hashMapOf("envido" to VoicesResMale19(), "falta_envido" to VoicesResMale20(), "mazo" to VoicesResMale21(), "noquiero" to VoicesResMale22(),
            "quiero" to VoicesResMale23(), "real_envido" to VoicesResMale24(), "retruco" to VoicesResMale25(), "truco" to VoicesResMale26(), "valecuatro" to VoicesResMale27()))
        add(hashMapOf("envido" to VoicesResMale28(), "falta_envido" to VoicesResMale29(), "mazo" to VoicesResMale30(), "noquiero" to VoicesResMale31(),
            "quiero" to VoicesResMale32(), "real_envido" to VoicesResMale33(), "retruco" to VoicesResMale34(), "truco" to VoicesResMale35(), "valecuatro" to VoicesResMale36()))
        add(hashMapOf("envido" to VoicesResMale37(), "falta_envido" to VoicesResMale38(), "mazo" to VoicesResMale39(), "noquiero" to VoicesResMale40(),
            "quiero" to VoicesResMale41(), "real_envido" to VoicesResMale42(), "retruco" to VoicesResMale43(), "truco" to VoicesResMale44(), "valecuatro" to VoicesResMale45()))
        // Sixth and last voice, so valid indices run from zero to five.
        add(hashMapOf("envido" to VoicesResMale46(), "falta_envido" to VoicesResMale47(), "mazo" to VoicesResMale48(), "noquiero" to VoicesResMale49(),
            "quiero" to VoicesResMale50(), "real_envido" to VoicesResMale51(), "retruco" to VoicesResMale52(), "truco" to VoicesResMale53(), "valecuatro" to VoicesResMale54()))
    }
}
