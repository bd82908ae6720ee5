/*
 * Offers argument-free navigation requests for the three actions leaving the login screen, each
 * wrapping one action id in ActionOnlyNavDirections; the private constructor leaves the companion
 * functions as the only entry point.
 */
package com.norranix.naipesnegros.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R

class LoginFragmentDirections private constructor() {
  companion object {
    fun actionLoginFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LoginFragment_to_HomeFragment)

    fun actionLoginFragmentToLoginErrorFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LoginFragment_to_LoginErrorFragment)

    fun actionLoginFragmentToFacebookLinkAccountFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LoginFragment_to_FacebookLinkAccountFragment)
  }
}
