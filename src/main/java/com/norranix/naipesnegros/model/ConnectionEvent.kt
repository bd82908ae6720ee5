/*
 * Holds a connection event whose fields may each be null, though a payload's username cannot be.
 */
package com.norranix.naipesnegros.model

data class ConnectionEvent (
    val topic: String?,
    val type: String?,
    val active: Boolean?,
    val payload: ConnectionEventUser?
) {
    data class ConnectionEventUser(
        val username: String
    )
}
