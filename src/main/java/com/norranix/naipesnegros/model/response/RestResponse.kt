/*
 * Holds a success flag, false by default, and an optional error list, flattened into one string
 * for display.
 */
package com.norranix.naipesnegros.model.response

open class RestResponse {
    var ok: Boolean = false
    var errors: ArrayList<ErrorResponse>? = null

    val errorDescription: String
        get() {
            // Each message is followed by a newline, so messages "a" and "b" give "a\nb\n"; a null
            // list gives "".
            return errors?.map { it.message }?.fold("") { acc, s -> "$acc$s\n" } ?: ""
        }
}
