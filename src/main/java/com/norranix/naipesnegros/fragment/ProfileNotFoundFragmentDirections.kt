/*
 * Builds the navigation action from the profile-not-found screen to the sign-up screen and carries
 * an optional User with it. The outer constructor and the action class are private, so the
 * companion factory is the only way to create the action. The navigation controller then reads the
 * action id and the Bundle from getArguments.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.User
import java.io.Serializable

class ProfileNotFoundFragmentDirections private constructor() {
    private data class ActionProfileNotFoundFragmentToSignUpFragment(
        val user: User? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_ProfileNotFoundFragment_to_SignUpFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val bundle = Bundle()
            // Uses the same "user" key and the same Parcelable-then-Serializable choice as
            // ProfileNotFoundFragmentArgs.toBundle. A null user is stored as a null entry.
            if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                bundle.putParcelable("user", this.user as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                bundle.putSerializable("user", this.user as Serializable?)
            }
            return bundle
        }
    }

    companion object {
        fun actionProfileNotFoundFragmentToSignUpFragment(user: User? = null):
                NavDirections = ActionProfileNotFoundFragmentToSignUpFragment(user)
    }
}
