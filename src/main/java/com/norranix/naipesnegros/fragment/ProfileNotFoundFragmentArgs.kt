/*
 * Converts the optional User argument of the profile-not-found screen to and from a Bundle, under
 * the "user" key in both directions. At run time it checks whether User is Parcelable or
 * Serializable and stores the value in that form, trying Parcelable first.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.norranix.naipesnegros.model.User
import java.io.Serializable

data class ProfileNotFoundFragmentArgs(
    val user: User? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // Parcelable is tried first, so a User that implements both is stored as Parcelable. If
        // User implements neither, nothing is written, and fromBundle then reads a null user.
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
            bundle.putParcelable("user", this.user as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
            bundle.putSerializable("user", this.user as Serializable?)
        }
        return bundle
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): ProfileNotFoundFragmentArgs {
            // The class loader is set before reading so the bundle can rebuild the User class when
            // it unparcels.
            bundle.classLoader = ProfileNotFoundFragmentArgs::class.java.classLoader
            var user: User? = null
            // A missing key leaves user null without an error. The exception below is thrown only
            // when the key is present but User is neither Parcelable nor Serializable.
            if (bundle.containsKey("user")) {
                if (Parcelable::class.java.isAssignableFrom(User::class.java)
                    || Serializable::class.java.isAssignableFrom(User::class.java)
                ) {
                    user = bundle.get("user") as User?
                } else {
                    throw UnsupportedOperationException(User::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            }
            return ProfileNotFoundFragmentArgs(user)
        }
    }
}
