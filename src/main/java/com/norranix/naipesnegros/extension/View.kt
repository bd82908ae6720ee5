/*
 * Installs a touch listener that calls listener 100 ms after a press unless the finger is lifted
 * first, and calls doubleTapListener on a double tap or a fling. Either gesture clears every
 * pending post on the handler, so the delayed press callback does not also fire. The touched view
 * is stored on each event for the gesture callbacks, which only receive MotionEvents.
 */
package com.norranix.naipesnegros.extension

import android.content.Context
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

fun View.setOnVeryLongClickListener(
    activity: Context,
    listener: (view: View) -> Unit,
    doubleTapListener: (view: View) -> Unit
) {
    setOnTouchListener(object : View.OnTouchListener {

        private var view: View? = null
        private val longClickDuration = 100L
        private val handler = Handler()

        val gestureDetector =
            GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    if (view != null) {
                        doubleTapListener(view!!)
                    }
                    // The post made by this same ACTION_DOWN runs before the detector is fed, so
                    // this clears it too.
                    handler.removeCallbacksAndMessages(null)
                    return super.onDoubleTap(e)
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    if (view != null) {
                        doubleTapListener(view!!)
                    }
                    handler.removeCallbacksAndMessages(null)
                    return super.onFling(e1, e2, velocityX, velocityY)
                }
            })

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // The delayed call runs only if no UP, double tap or fling clears the handler within
            // 100 ms.
            if (event?.action == MotionEvent.ACTION_DOWN) {
                v?.let {
                    handler.postDelayed({ listener(v) }, longClickDuration)
                }
            } else if (event?.action == MotionEvent.ACTION_UP) {
                handler.removeCallbacksAndMessages(null)
            }

            gestureDetector.onTouchEvent(event)

            // Set after the detector runs, so callbacks see the view stored by an earlier event of
            // the same gesture.
            this.view = v
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true
        }
    })
}
