/*
 * Builds the navigation actions that lead into and out of the sign-up screen. Only the move from
 * the home screen into sign-up carries data: an optional User, packed under "user" by
 * getArguments. The other three actions are just an action id with no arguments. The private
 * constructor leaves the companion factories as the only way to get these actions.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.User
import java.io.Serializable

class SignUpFragmentDirections private constructor() {
    private data class ActionHomeFragmentToSignUpFragment(
        val user: User? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_HomeFragment_to_SignUpFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // Uses the same key and type checks as SignUpFragmentArgs.toBundle, so the sign-up
                // screen can read the user back with fromBundle.
                if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                    result.putParcelable("user", this.user)
                } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                    result.putSerializable("user", this.user as Serializable?)
                }
                return result
            }
    }

    companion object {
        fun actionHomeFragmentToSignUpFragment(user: User? = null): NavDirections =
                ActionHomeFragmentToSignUpFragment(
                    user
                )

        fun actionSignUpFragmentToHomeFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_SignUpFragment_to_HomeFragment)

        fun actionSignUpFragmentToFacebookLinkAccountFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_SignUpFragment_to_FacebookLinkAccountFragment)

        fun actionSignUpFragmentToLoginFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_SignUpFragment_to_LoginFragment)
    }
}
