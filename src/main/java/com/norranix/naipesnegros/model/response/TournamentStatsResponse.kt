/*
 * Holds three counts, a nullable token and a required topic.
 */
package com.norranix.naipesnegros.model.response

data class TournamentStatsResponse(val all: Int,
                                   val winner: Int,
                                   val secondPlace: Int,
                                   val token: String?,
                                   val topic: String)
