/*
 * Wraps one mutable string, which defaults to empty.
 */
package com.norranix.naipesnegros.model

data class Report(
    var report : String = ""
)
