/*
 * Holds a name, email and message, all non-null strings.
 */
package com.norranix.naipesnegros.model

data class Contact (
    val name: String,
    val email: String,
    val message: String
)
