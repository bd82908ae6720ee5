/*
 * Stores and reads this screen's one navigation argument, the isCreatingProfile flag, in a Bundle
 * under that same key. toBundle always writes the flag. fromBundle falls back to false when the
 * key is missing, so an empty bundle gives the default.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoginOptionsFragmentArgs(
    val isCreatingProfile: Boolean = false
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("isCreatingProfile", this.isCreatingProfile)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoginOptionsFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = LoginOptionsFragmentArgs::class.java.classLoader
            val __isCreatingProfile : Boolean
            if (bundle.containsKey("isCreatingProfile")) {
                __isCreatingProfile = bundle.getBoolean("isCreatingProfile")
            } else {
                __isCreatingProfile = false
            }
            return LoginOptionsFragmentArgs(__isCreatingProfile)
        }
    }
}
