/*
 * Declares a back-press callback for fragments that handle the back button themselves.
 */
package com.norranix.naipesnegros.iface

interface BackableFragment {
    fun onBackPressed()
}
