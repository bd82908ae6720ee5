/*
 * Implements every Animator callback with an empty body, so attaching it to an animation changes
 * nothing when it starts, ends, is cancelled or repeats.
 */
package com.norranix.naipesnegros.fragment

import android.animation.Animator

internal class TableFragmentAnimateTimerListener : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
