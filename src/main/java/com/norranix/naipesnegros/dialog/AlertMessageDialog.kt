/*
 * Shows a one-button message dialog in a custom layout near the top of the screen and reports the
 * button press to a listener. The caller supplies the listener, the texts and a cancellable flag
 * through the constructor. onCreateDialog fills the layout with them, and onCreateView then
 * adjusts the window of that dialog. The click handler does not close the dialog; it hands the
 * flag to the listener, which decides what happens next.
 */
package com.norranix.naipesnegros.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norranix.naipesnegros.R

/**
 * Constructor arguments are not saved in fragment arguments, so a recreated instance lacks them
 * and closes (see onCreate).
 */
class AlertMessageDialog(listener: NoticeDialogListener, private val title: String, private val text: String, private val okButtonText: String, private val cancellable: Boolean = true) :
    DialogFragment() {

    /**
     * Set from the constructor parameter by the init block below; only the click handler reads it.
     */
    private val listener: NoticeDialogListener

    /** The constructor the system re-creates a shown dialog with. */
    constructor() : this(object : NoticeDialogListener {
        override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {}
    }, "", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, a restored process): the listener and texts went
        // with the screen that showed it, so nothing could answer this copy and it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder: AlertDialog.Builder? = null
        var dialog: AlertDialog? = null
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            builder = AlertDialog.Builder(fragmentActivity)
            val inflater = requireActivity().layoutInflater
            val viewInflated = inflater.inflate(R.layout.dialog_alert, null)
            val title = viewInflated.findViewById<TextView>(R.id.dialog_title)
            val text = viewInflated.findViewById<TextView>(R.id.dialog_text)
            val okButton = viewInflated.findViewById<Button>(R.id.button_ok)
            okButton.setOnClickListener(onOkButtonClicked)
            title.text = this.title
            text.text = this.text
            okButton.text = this.okButtonText
            builder.setView(viewInflated)
            dialog = builder.create()
        }
        // activity is null only while the fragment is detached; in that case no dialog is built
        // and this throws.
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    private val onOkButtonClicked = View.OnClickListener { v ->
        (v as? Button)?.isEnabled = false
        // Passes the constructor flag through unchanged, which is true unless the caller said
        // otherwise.
        listener.onDialogPositiveClick(this, this.cancellable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateView runs after onCreateDialog, so dialog is the one just built and these calls
        // change its window.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)

        dialog!!.window!!.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        val window = dialog!!.window!!
        val wlp = window.attributes
        // Asks for the soft keyboard to be shown whenever this window gets focus.
        wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // With TOP gravity, y moves the dialog 200 pixels down from the top edge.
        wlp.y = 200
        dialog!!.window!!.attributes = wlp

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Property initializers and init blocks run in textual order, so this runs after
     * onOkButtonClicked is created.
     */
    init {
        this.listener = listener
    }

    /**
     * Implemented by whoever shows the dialog; cancellable defaults to true when the caller leaves
     * it out.
     */
    interface NoticeDialogListener {
        fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean = true)
    }
}
