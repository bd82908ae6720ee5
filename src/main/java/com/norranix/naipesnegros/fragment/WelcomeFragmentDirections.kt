/*
 * Supplies argument-free navigation requests for the two exits from the welcome screen, to home or
 * to start, each wrapping only its action ID.
 */
package com.norranix.naipesnegros.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R

class WelcomeFragmentDirections private constructor() {
    companion object {
        fun actionWelcomeFragmentToHomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_WelcomeFragment_to_HomeFragment)

        fun actionWelcomeFragmentToStartFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_WelcomeFragment_to_StartFragment)
    }
}
