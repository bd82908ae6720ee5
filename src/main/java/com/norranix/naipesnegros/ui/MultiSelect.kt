/*
 * A left/right picker over a list of options of any type: the label shows the selected option's
 * toString, and the two buttons step the index backwards or forwards, wrapping at both ends.
 * setOptions resets the index to 0. Each button press reports the new index to the optional
 * listener, while setOptions and selectIndex do not call it.
 */
package com.norranix.naipesnegros.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norranix.naipesnegros.R

class MultiSelect<T> @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private var currentIndex: Int = 0
    /**
     * Public, so it can be set directly or through setOnChangeListener; both store the same field.
     */
    var listener: ((Int) -> Unit)? = null
    private var options: ArrayList<T> = arrayListOf()

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.form_multi_select, this, true)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.multi_select_attributes, 0, 0)
            typedArray.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.findViewById<TextView>(R.id.multiSelectLabel).text = ""
        val leftButton = this.findViewById<Button>(R.id.leftButton)
        leftButton.setOnClickListener(onLeftButtonClicked)
        val rightButton = this.findViewById<Button>(R.id.rightButton)
        rightButton.setOnClickListener(onRightButtonClicked)
    }

    /**
     * The list is kept by reference rather than copied. The selection goes back to the first
     * option, which the label shows.
     */
    fun setOptions(list: ArrayList<T>) {
        this.options = list
        this.currentIndex = 0
        if (list.size > 0) {
            this.findViewById<TextView>(R.id.multiSelectLabel).text = options.first().toString()
        } else {
            this.findViewById<TextView>(R.id.multiSelectLabel).text = ""
        }
    }

    fun selectedIndex(): Int {
        return this.currentIndex
    }

    /**
     * An index outside 0 until options.size falls back to 0: with three options, selectIndex(5)
     * and selectIndex(-1) both select index 0.
     */
    fun selectIndex(index: Int) {
        this.currentIndex = index
        if (index >= this.options.size || this.currentIndex < 0) {
            this.currentIndex = 0
        }
        this.findViewById<TextView>(R.id.multiSelectLabel).text = options[currentIndex].toString()
    }

    fun setOnChangeListener(listener: ((Int) -> Unit)) {
        this.listener = listener
    }

    /**
     * Wraps backwards: with three options, pressing left at index 0 gives -1, which becomes 2.
     */
    private val onLeftButtonClicked: OnClickListener = OnClickListener {
        currentIndex--
        if (currentIndex < 0) {
            currentIndex = this.options.size - 1
        }
        if (this.options.size > 0) {
            this.findViewById<TextView>(R.id.multiSelectLabel).text = options[currentIndex].toString()
        }
        this.listener?.invoke(currentIndex)
    }

    /**
     * Wraps forwards: with three options, pressing right at index 2 gives 3, which equals the size
     * and becomes 0.
     */
    private val onRightButtonClicked: OnClickListener = OnClickListener {
        currentIndex++
        if (currentIndex == this.options.size) {
            currentIndex = 0
        }
        if (this.options.size > 0) {
            this.findViewById<TextView>(R.id.multiSelectLabel).text = options[currentIndex].toString()
        }
        this.listener?.invoke(currentIndex)
    }
}
