/*
 * Builds the navigation request from the login-error screen to sign-up, optionally carrying a
 * User; the companion factory is the only way to obtain one, and its action id and bundle come
 * from the private data class.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.User
import java.io.Serializable

class LoginErrorFragmentDirections private constructor() {
  private data class ActionLoginErrorFragmentToSignUpFragment(
    val user: User? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_LoginErrorFragment_to_SignUpFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The branch depends only on User's type; if it is neither Parcelable nor Serializable, the
      // bundle is returned empty.
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable?)
      }
      return result
    }
  }

  companion object {
    fun actionLoginErrorFragmentToSignUpFragment(user: User? = null): NavDirections =
        ActionLoginErrorFragmentToSignUpFragment(user)
  }
}
