/*
 * Keeps its own ok flag, false by default, and a nullable user, without subclassing RestResponse.
 */
package com.norranix.naipesnegros.model.response

import com.norranix.naipesnegros.model.User

open class UserResponse {
    var ok: Boolean = false
    var user: User? = null
}
