/*
 * A spinner view that inflates the loading_indicator layout. Once its own inflation finishes, it
 * starts an indefinite rotation animation on the spinner image.
 */
package com.norranix.naipesnegros.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norranix.naipesnegros.R

class LoadingIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        val inflater = LayoutInflater.from(context)
        // Attaching to this makes the layout's views children of the indicator, so findViewById in
        // onFinishInflate can reach them.
        inflater.inflate(R.layout.loading_indicator, this, true)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.loading_attributes, 0, 0)
            typedArray.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val handler = Handler(Looper.getMainLooper())
        // Reposts itself every 5 seconds on the main looper while the indicator is on screen
        handler.post(object : Runnable {
            override fun run() {
                // The first run is posted at once. When a run fires while isAttachedToWindow is
                // false, nothing is rescheduled and the chain ends.
                if (isAttachedToWindow) handler.postDelayed(this, 5000)
            }
        })
        val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_indefinetly)
        findViewById<ImageView>(R.id.spinnerImageView).startAnimation(rotate)
    }
}
