/*
 * Pairs an immutable text string with a nullable, reassignable User.
 */
package com.norranix.naipesnegros.model

data class Message(
    var user: User?,
    val text: String
)
