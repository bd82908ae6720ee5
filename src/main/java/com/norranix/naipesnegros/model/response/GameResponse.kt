/*
 * Adds a nullable game and token to the inherited ok flag and error list.
 */
package com.norranix.naipesnegros.model.response

import com.norranix.naipesnegros.model.Game

class GameResponse: RestResponse() {
    var game: Game? = null
    var token: String? = null
}
