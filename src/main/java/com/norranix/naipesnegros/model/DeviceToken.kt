/*
 * Holds a device type, id and token as mutable, non-null strings.
 */
package com.norranix.naipesnegros.model

data class DeviceToken (
    var deviceType: String,
    var deviceId: String,
    var token: String
)
