/*
 * Holds a user's position and tournament win count; the no-argument constructor leaves user null
 * and both numbers zero.
 */
package com.norranix.naipesnegros.model

class Ranking {
    var user: User? = null
    var position = 0
    var tournamentsWonCount = 0

    constructor()
    constructor(user: User?, position: Int = 0, tournamentsCountWon: Int = 0) {
        this.user = user
        this.position = position
        tournamentsWonCount = tournamentsCountWon
    }
}
