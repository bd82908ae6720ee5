/*
 * Builds the NavDirections for each action that leaves the login-options screen, through factory
 * methods on a companion of a class that cannot be instantiated. Actions without arguments use
 * ActionOnlyNavDirections and carry only their id. The sign-up and profile-not-found actions carry
 * an optional User, which goes into the argument bundle under the key "user".
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.User
import java.io.Serializable

class LoginOptionsFragmentDirections private constructor() {
  companion object {
    fun actionLoginOptionsFragmentToSignUpFragment(user: User? = null): NavDirections =
        ActionLoginOptionsFragmentToSignUpFragment(user)

    /**
     * LoginOptionsFragment navigates to login, sign-up and home by raw action id; of these
     * factories, it calls only the profile-not-found one.
     */
    fun actionLoginOptionsFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LoginOptionsFragment_to_LoginFragment)

    fun actionLoginOptionsFragmentToProfileNotFoundFragment(user: User? = null):
        NavDirections = ActionLoginOptionsFragmentToProfileNotFoundFragment(user)

    fun actionLoginOptionsFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LoginOptionsFragment_to_HomeFragment)
  }

  private data class ActionLoginOptionsFragmentToSignUpFragment(
    val user: User? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_LoginOptionsFragment_to_SignUpFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check is made on the User class, not the instance: User is stored as Parcelable if it
      // implements that, otherwise as Serializable, and a null user is still put under "user" as
      // null. If User implements neither, the bundle stays empty.
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable?)
      }
      return result
    }
  }

  private data class ActionLoginOptionsFragmentToProfileNotFoundFragment(
    val user: User? = null
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_LoginOptionsFragment_to_ProfileNotFoundFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Same rule as the sign-up action; gotoSignUp passes the User built from the Graph profile
      // through here.
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable?)
      }
      return result
    }
  }
}
