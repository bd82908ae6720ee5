/*
 * A reply body whose only field is an optional error message.
 */
package com.norranix.naipesnegros.model.response

class ErrorResponse {
    var message: String? = null
}
