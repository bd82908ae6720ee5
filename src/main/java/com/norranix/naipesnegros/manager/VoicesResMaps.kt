package com.norranix.naipesnegros.manager

/**
 * Each element is one voice set mapping the same nine call keys to its clip lists; a lookup by
 * list index and key assumes all four maps share exactly these keys.
 */
class VoicesResMaps : ArrayList<HashMap<String, ArrayList<Int>>>() {
    init {
        add(hashMapOf(
            "envido" to VoicesResItem1(),
            "falta_envido" to VoicesResItem2(),
            "mazo" to VoicesResItem3(),
            "noquiero" to VoicesResItem4(),
            "quiero" to VoicesResItem5(),
            "real_envido" to VoicesResItem6(),
            "retruco" to VoicesResItem7(),
            "truco" to VoicesResItem8(),
            "valecuatro" to VoicesResItem9()
        ))
        // Second voice set; keys must match the first map or a lookup by key returns null.
        add(hashMapOf(
            "envido" to VoicesResItem10(),
            "falta_envido" to VoicesResItem11(),
            "mazo" to VoicesResItem12(),
            "noquiero" to VoicesResItem13(),
            "quiero" to VoicesResItem14(),
            "real_envido" to VoicesResItem15(),
            "retruco" to VoicesResItem16(),
            "truco" to VoicesResItem17(),
            "valecuatro" to VoicesResItem18()
        ))
        // Third voice set, filled from items 19 to 27.
        add(hashMapOf(
            "envido" to VoicesResItem19(),
            "falta_envido" to VoicesResItem20(),
            "mazo" to VoicesResItem21(),
            "noquiero" to VoicesResItem22(),
            "quiero" to VoicesResItem23(),
            "real_envido" to VoicesResItem24(),
            "retruco" to VoicesResItem25(),
            "truco" to VoicesResItem26(),
            "valecuatro" to VoicesResItem27()
        ))
        // Fourth voice set, so valid indices run 0 to 3.
        add(hashMapOf(
            "envido" to VoicesResItem28(),
            "falta_envido" to VoicesResItem29(),
            "mazo" to VoicesResItem30(),
            "noquiero" to VoicesResItem31(),
            "quiero" to VoicesResItem32(),
            "real_envido" to VoicesResItem33(),
            "retruco" to VoicesResItem34(),
            "truco" to VoicesResItem35(),
            "valecuatro" to VoicesResItem36()
        ))
    }
}
