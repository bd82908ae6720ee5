/*
 * Carries the optional user handed to the sign-up screen and moves it into and out of a navigation
 * Bundle under the key "user". toBundle writes and fromBundle reads that same key, so the two must
 * stay in step.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.norranix.naipesnegros.model.User
import java.io.Serializable

data class SignUpFragmentArgs(
    val user: User? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The branch depends on which interface User implements; if it implements neither, nothing
        // is stored and the returned bundle is empty.
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
            result.putParcelable("user", this.user)
        } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
            result.putSerializable("user", this.user as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignUpFragmentArgs {
            // The class loader is set first so that the User stored in the bundle can be rebuilt
            // from this app's classes.
            bundle.classLoader = SignUpFragmentArgs::class.java.classLoader
            val tmpUser : User?
            if (bundle.containsKey("user")) {
                if (Parcelable::class.java.isAssignableFrom(User::class.java) ||
                    Serializable::class.java.isAssignableFrom(User::class.java)) {
                    tmpUser = bundle.get("user") as User?
                } else {
                    throw UnsupportedOperationException(User::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                tmpUser = null
            }
            return SignUpFragmentArgs(tmpUser)
        }
    }
}
