/*
 * A custom checkbox view inflated from form_checkbox: tapping its button flips a stored boolean
 * and swaps the image between the on and off drawables. The state starts as true, and check and
 * uncheck set the state and the image directly, without any callback.
 */
package com.norranix.naipesnegros.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.norranix.naipesnegros.R

class Checkbox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var currentState = true

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.form_checkbox, this, true)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.checkbox_attributes, 0, 0)
            // A missing label attribute falls back to the app_name string; with no attrs, the
            // layout's own label is left unchanged.
            val label = this.resources.getText(typedArray.getResourceId(R.styleable.checkbox_attributes_label, R.string.app_name))
            findViewById<TextView>(R.id.checkboxLabel).text = label
            typedArray.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val button = findViewById<Button>(R.id.checkboxButton)
        // onFinishInflate runs after construction, so the listener property below is already
        // initialised by then. It is called only when the view is inflated from XML.
        button.setOnClickListener(onCheckboxButtonClicked)
    }

    private val onCheckboxButtonClicked: OnClickListener = OnClickListener {
        // Each tap toggles the state: a checkbox that starts true reads false after one tap and
        // true after two.
        currentState = !currentState
        val drawable = if (currentState) R.drawable.checkbox_on else R.drawable.checkbox_off
        this.findViewById<ImageView>(R.id.checkboxImageView).setImageDrawable(ContextCompat.getDrawable(context, drawable))
    }

    fun isChecked(): Boolean {
        return this.currentState
    }

    fun check() {
        this.currentState = true
        val checkboxOn = ContextCompat.getDrawable(getContext(), R.drawable.checkbox_on)
        this.findViewById<ImageView>(R.id.checkboxImageView).setImageDrawable(checkboxOn)
    }

    fun uncheck() {
        this.currentState = false
        val checkboxOff = ContextCompat.getDrawable(getContext(), R.drawable.checkbox_off)
        this.findViewById<ImageView>(R.id.checkboxImageView).setImageDrawable(checkboxOff)
    }
}
