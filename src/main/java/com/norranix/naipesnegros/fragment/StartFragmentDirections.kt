/*
 * Builds the NavDirections for each action leaving the start screen, pairing an action id with the
 * Bundle of arguments it carries. The class cannot be instantiated, so callers use the companion
 * factories. Each factory returns either a private data class holding arguments or an
 * ActionOnlyNavDirections when the action takes none. The data classes build a new Bundle from
 * their properties on each getArguments call.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.User
import java.io.Serializable

class StartFragmentDirections private constructor() {
  private data class ActionStartFragmentToSignUpFragment(
    val user: User? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_StartFragment_to_SignUpFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The put method depends on whether User is Parcelable or Serializable at runtime. If it is
      // neither, the bundle has no "user" key. When a branch applies, a null user is still stored
      // under the key.
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable?)
      }
      return result
    }
  }

  /**
   * This differs from ActionStartFragmentToLoginOptionsFragment2 only in its action id and in the
   * default of isCreatingProfile, which is true here and false there.
   */
  private data class ActionStartFragmentToLoginOptionsFragment(
    val isCreatingProfile: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_StartFragment_to_LoginOptionsFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("isCreatingProfile", this.isCreatingProfile)
      return result
    }
  }

  private data class ActionStartFragmentToLoginOptionsFragment2(
    val isCreatingProfile: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_StartFragment_to_LoginOptionsFragment2

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("isCreatingProfile", this.isCreatingProfile)
      return result
    }
  }

  companion object {
    fun actionStartFragmentToSignUpFragment(user: User? = null): NavDirections =
        ActionStartFragmentToSignUpFragment(user)

    /**
     * Home and contact carry no arguments, so their directions hold only the action id and return
     * an empty bundle.
     */
    fun actionStartFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_StartFragment_to_HomeFragment)

    fun actionStartFragmentToContactFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_StartFragment_to_ContactFragment)

    fun actionStartFragmentToLoginOptionsFragment(isCreatingProfile: Boolean = true): NavDirections
        = ActionStartFragmentToLoginOptionsFragment(isCreatingProfile)

    fun actionStartFragmentToLoginOptionsFragment2(isCreatingProfile: Boolean = false):
        NavDirections = ActionStartFragmentToLoginOptionsFragment2(isCreatingProfile)
  }
}
