/*
 * Adds only a nullable token to the inherited ok flag and error list.
 */
package com.norranix.naipesnegros.model.response

class TournamentMatchResponse: RestResponse() {
    var token: String? = null
}
