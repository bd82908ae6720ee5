package com.norranix.naipesnegros.model

/**DATA CLASS**/
//users in lounge
data class LoungeEntry(
    val user: User,
    val stake: Int,
    val gameId: Int?,
    val isTournament : Boolean?)
