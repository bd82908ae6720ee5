/*
 * Builds NavDirections for the action from the Facebook link screen to home; the private
 * constructor leaves only the companion function.
 */
package com.norranix.naipesnegros.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.norranix.naipesnegros.R

class FacebookLinkAccountFragmentDirections private constructor() {
    companion object {
        fun actionFacebookLinkAccountFragmentToHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_FacebookLinkAccountFragment_to_HomeFragment)
    }
}
