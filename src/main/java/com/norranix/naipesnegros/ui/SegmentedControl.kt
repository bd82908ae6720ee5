/*
 * Shows a two-option toggle. It inflates its own layout, labels both segments from XML attributes
 * in init, and attaches click listeners later in onFinishInflate. A click stores the chosen index
 * in selectedSegment and swaps the two indicator images, and selectSecondSegment does the same for
 * the second segment from code.
 */
package com.norranix.naipesnegros.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.norranix.naipesnegros.R

class SegmentedControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * 0 means the first segment and 1 the second. Assigning it directly changes no images.
     */
    var selectedSegment: Int = 0

    /**
     * Uses the segment_on and segment_off drawables, which are a different pair from those
     * selectSecondSegment sets.
     */
    private val onFirstSegmentClicked = View.OnClickListener {
        selectedSegment = 0
        findViewById<ImageView>(R.id.firstSegmentImageView)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.segment_on))
        findViewById<ImageView>(R.id.secondSegmentImageView)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.segment_off))
    }

    private val onSecondSegmentClicked = View.OnClickListener {
        selectSecondSegment()
    }


    init {
        // Inflating with this as the attached parent lets findViewById below reach the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.form_segmented_control, this, true)
        if (attrs != null) {
            // A label attribute that is absent or is not a resource reference resolves to
            // R.string.app_name.
            context.obtainStyledAttributes(
                attrs,
                R.styleable.segmented_control_attributes,
                0, 0
            ).apply {
                // Index 0: first segment label, index 1: second segment label
                this@SegmentedControl.resources.getText(getResourceId(R.styleable.segmented_control_attributes_firstLabel, R.string.app_name))
                    .also {
                        findViewById<TextView>(R.id.firstSegmentLabel).text = it
                    }
                this@SegmentedControl.resources.getText(getResourceId(R.styleable.segmented_control_attributes_secondLabel, R.string.app_name))
                    .also {
                        findViewById<TextView>(R.id.secondSegmentLabel).text = it
                    }
                // The TypedArray must be recycled after both labels are read.
                recycle()
            }
        }
    }

    /**
     * Listeners are attached only here, which runs after this control is inflated from XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<Button>(R.id.firstSegmentButton).setOnClickListener(onFirstSegmentClicked)
        findViewById<Button>(R.id.secondSegmentButton).setOnClickListener(onSecondSegmentClicked)
    }

    fun selectSecondSegment() {
        selectedSegment = 1
        findViewById<ImageView>(R.id.firstSegmentImageView)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.segment_left_off))
        findViewById<ImageView>(R.id.secondSegmentImageView)
            .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.segment_right_on))
    }
}
