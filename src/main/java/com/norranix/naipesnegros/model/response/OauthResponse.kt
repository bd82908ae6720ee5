package com.norranix.naipesnegros.model.response

import com.google.gson.annotations.SerializedName

/**
 * The OAuth2 token endpoint's reply, whose names are snake_case.
 */
class OauthResponse {
    @SerializedName("access_token")
    var accessToken: String? = null
    @SerializedName("refresh_token")
    var refreshToken: String? = null
    /**
     * The access token's lifetime in seconds, as OAuth2 defines it; 0 when the reply omits it.
     */
    @SerializedName("expires_in")
    var expiresIn: Long = 0
    @SerializedName("error")
    var error: String? = null
}
