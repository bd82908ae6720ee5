/*
 * Keeps the login tokens and the push device token in SharedPreferences. Each write uses apply,
 * which updates memory at once and writes to disk in the background.
 */
package com.norranix.naipesnegros.store

import android.content.SharedPreferences

class UserStore(val sharedPreferences: SharedPreferences) {

    /**
     * expiresAt is in epoch seconds: with expiresIn 3600 it is one hour past the current second.
     */
    fun setAccessToken(accessToken: String?, refreshToken: String?, expiresIn: Long) {
        sharedPreferences.edit()
                .putString("accessToken", accessToken)
                .putString("refreshToken", refreshToken)
                .putLong("expiresAt", System.currentTimeMillis() / 1000 + expiresIn)
                .apply()
    }

    fun removeAccessToken() {
        sharedPreferences
                .edit()
                .remove("accessToken")
                .remove("refreshToken")
                .remove("expiresAt")
                .apply()
    }

    /**
     * Checks only that an accessToken is stored and ignores expiresAt.
     */
    fun isUserLoggedIn(): Boolean {
        return sharedPreferences
                .getString("accessToken", null) != null
    }

    fun setDeviceToken(deviceToken: String) {
        sharedPreferences
                .edit()
                .putString("deviceToken", deviceToken)
                .apply()
    }

}
