/*
 * Bundles a ranking list with the user's position and tournaments-played count, all non-null.
 */
package com.norranix.naipesnegros.model.response

import com.norranix.naipesnegros.model.User

data class TournamentRankingResponse(val ranking: ArrayList<User>,
                                     val userPosition: Int,
                                     val userTournamentsPlayed: Int)
