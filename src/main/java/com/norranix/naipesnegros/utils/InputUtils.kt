/*
 * Keyboard helpers for an activity. One hides the soft keyboard, and the other walks a view tree
 * so that a tap anywhere outside a text field hides it.
 */
package com.norranix.naipesnegros.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object InputUtils {

    /**
     * Touching any view under rootView that is not an EditText hides the keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupTapOutside(rootView: View, activity: Activity) {
        // EditTexts get no listener, so tapping a field still focuses it and keeps the keyboard
        // open.
        if (rootView !is EditText) {
            rootView.setOnTouchListener { _, _ ->
                hideKeyboard(activity)
                // Returning false leaves the touch unconsumed, so clicks and scrolls on the view
                // still happen.
                false
            }
        }
        if (rootView is ViewGroup) {
            // Recurses into every child, so views nested at any depth get the listener.
            for (i in 0 until rootView.childCount) {
                setupTapOutside(rootView.getChildAt(i), activity)
            }
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new unattached View supplies the token, which avoids
        // dereferencing a null currentFocus.
        imm.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }
}
