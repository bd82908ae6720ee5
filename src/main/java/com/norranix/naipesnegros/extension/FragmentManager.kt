/*
 * Helpers for fragment navigation: finding the first child of the primary navigation fragment,
 * showing a dialog while ignoring state errors, and navigating only from the fragment that is the
 * current destination.
 */
package com.norranix.naipesnegros.extension

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDirections
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController

fun FragmentManager.getCurrentNavigationFragment(): Fragment? =
    primaryNavigationFragment?.childFragmentManager?.fragments?.first()

/**
 * Nothing is shown when manager is null.
 */
fun DialogFragment.showAllowingStateLoss(manager: FragmentManager?, tag: String) {
    manager?.let {
        try {
            // show throws IllegalStateException once the manager's state is saved; it is caught,
            // so the dialog simply does not appear.
            show(manager, tag)
        } catch (ignored: IllegalStateException) {
        }
    }
}

fun Fragment.safeNavigateFromNavController(directions: NavDirections) {
    val navController = findNavController()
    // The cast requires the current destination to be a fragment destination.
    val currentDestination = navController.currentDestination as FragmentNavigator.Destination
    // Comparing class names means a second navigate from a fragment that has already left the
    // current destination is ignored.
    if (javaClass.name == currentDestination.className) {
        navController.navigate(directions)
    }
}
