/*
 * Shows a two-button confirmation dialog in a custom layout near the top of the screen. The
 * listener and texts come in through the constructor. onCreateDialog builds the view from them,
 * and onCreateView then adjusts the window of that dialog. The confirm button calls the listener
 * and leaves closing to it, while the cancel button only dismisses the dialog and does not tell
 * the listener. Unlike the alert dialog, the confirm button stays enabled, so each tap reaches the
 * listener.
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

class ConfirmMessageDialog(listener: NoticeDialogListener, private val title: String, private val text: String, private val okButtonText: String, private val cancelButtonText: String) :
    DialogFragment() {

    /**
     * Set from the constructor parameter by the init block below and read only by the confirm
     * handler.
     */
    private val listener: NoticeDialogListener

    /** The constructor the system re-creates a shown dialog with. */
    constructor() : this(object : NoticeDialogListener {
        override fun onConfirmDialogPositiveClick(dialog: DialogFragment) {}
    }, "", "", "", "")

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
            val viewInflated = inflater.inflate(R.layout.dialog_confirm, null)
            val title = viewInflated.findViewById<TextView>(R.id.dialog_title)
            val text = viewInflated.findViewById<TextView>(R.id.dialog_text)
            val yesButton = viewInflated.findViewById<Button>(R.id.yesButton)
            val noButton = viewInflated.findViewById<Button>(R.id.noButton)
            yesButton.setOnClickListener(onOkButtonClicked)
            noButton.setOnClickListener(onCancelButtonClicked)
            title.text = this.title
            text.text = this.text
            yesButton.text = this.okButtonText
            noButton.text=this.cancelButtonText
            builder.setView(viewInflated)
            dialog = builder.create()
        }
        // activity is null only while the fragment is detached; in that case no dialog is built
        // and this throws.
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Does not dismiss; the listener must close the dialog itself, using the instance it receives.
     */
    private val onOkButtonClicked = View.OnClickListener { listener.onConfirmDialogPositiveClick(this) }

    /**
     * The loss-allowing dismiss still works after the host has saved its state, where a plain
     * dismiss would throw.
     */
    private val onCancelButtonClicked = View.OnClickListener { dismissAllowingStateLoss() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // By now onCreateDialog has built dialog, so these calls change the window of that dialog.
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
     * This runs after both click handlers are initialized, because initializers and init blocks
     * run in textual order.
     */
    init {
        this.listener = listener
    }

    /**
     * Implemented by whoever shows the dialog; only the confirm button reaches it.
     */
    interface NoticeDialogListener {
        fun onConfirmDialogPositiveClick(dialog: DialogFragment)
    }
}
