/*
 * Lets a view be dragged by the finger and dropped onto a target view. A drop inside the target's
 * on-screen bounds hides the view, resets its translation and calls listener; a drop elsewhere
 * animates it back over 500 ms. A double tap also calls listener, with the view stored by the last
 * touch. canMove is asked on every event, and while it is false the event is not consumed and
 * nothing moves.
 */
package com.norranix.naipesnegros.extension

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class CustomTouchListener(
    context: Context,
    private val dropAreaView: View,
    private val listener: (view: View) -> Unit,
    private val canMove: () -> Boolean
) : View.OnTouchListener {

    private val gestureDetector: GestureDetector
    private var dX = 0f
    private var dY = 0f
    /**
     * Screen position of ACTION_DOWN; moves translate by the distance from it, e.g. down at rawX
     * 300 and move to 350 gives translationX 50.
     */
    private var touchOriginX = 0f
    private var touchOriginY = 0f
    private var view: View? = null

    init {
        gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // The detector only passes the MotionEvent, so the view comes from the field set
                // in onTouch; before any touch it is null and nothing is called.
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    if (view != null) {
                        listener(view!!)
                    }
                    return super.onDoubleTap(e)
                }
            })
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (!canMove()) {
            return false
        }

        // Stored so the double-tap callback knows which view was touched.
        this.view = view
        // Every event is fed to the detector before the switch so it sees the full down and up
        // sequence it needs to detect a double tap.
        gestureDetector.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchOriginX = event.rawX
                touchOriginY = event.rawY
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // A zero duration makes the view follow the finger with no lag.
                view.animate()
                    .translationX(event.rawX - touchOriginX)
                    .translationY(event.rawY - touchOriginY)
                    .setDuration(0)
                    .start()
            }
            MotionEvent.ACTION_UP -> {
                // rawX and rawY are screen coordinates, so the drop area is taken where it is on
                // the screen.
                val dropArea = IntArray(2).also { dropAreaView.getLocationOnScreen(it) }
                // Bounds are inclusive: with the drop area at x 100 and width 200, any rawX from
                // 100 to 300 counts as inside.
                if (event.rawX >= dropArea[0] && event.rawX <= dropArea[0] + dropAreaView.width && event.rawY >= dropArea[1] && event.rawY <= dropArea[1] + dropAreaView.height) {
                    // The view is hidden first, so the reset of its translation to zero below is
                    // not seen as a jump back.
                    view.visibility = View.GONE

                    view.animate()
                        .translationX(0f)
                        .translationY(0f)
                        .setDuration(0)
                        .start()

                    listener(view)
                } else {
                    view.animate()
                        .translationX(0f)
                        .translationY(0f)
                        .setDuration(500)
                        .start()
                }
            }
            else -> {
            }
        }
        // Consuming the event keeps the MOVE and UP events of the gesture coming to this listener.
        return true
    }

}
