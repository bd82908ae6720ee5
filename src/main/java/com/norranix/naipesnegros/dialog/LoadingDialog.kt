/*
 * Shows a waiting dialog that cannot be cancelled, in one of two forms chosen by big. The small
 * form is a top-anchored box with a title, text and an optional button wired to a
 * LoadingDialogListener. The big form is a full-screen layout with only the text and the loading
 * indicator. onCreateDialog inflates and fills the chosen layout, then onCreateView sizes and
 * positions that dialog's window. The button does not dismiss anything itself; the listener
 * receives the fragment. A copy re-created from saved state dismisses itself in onCreate.
 */
package com.norranix.naipesnegros.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.ui.LoadingIndicator

class LoadingDialog(private val listener: LoadingDialogListener, private val title: String, private val text: String,
                    private val okButtonText: String, private val big: Boolean = false, private val delayCancel: Boolean = false): DialogFragment() {

    /**
     * Set in onCreateDialog from the inflated layout, and null until then.
     */
    private var loadingIndicator: LoadingIndicator? = null

    interface LoadingDialogListener {
        fun onDialogPositiveClick(dialog: DialogFragment)
    }

    /** The constructor the system re-creates a shown dialog with. */
    constructor() : this(object : LoadingDialogListener {
        override fun onDialogPositiveClick(dialog: DialogFragment) {}
    }, "", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, a restored process): the listener and texts went
        // with the screen that showed it, so nothing could answer this copy and it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    private val onOkButtonClicked: View.OnClickListener = View.OnClickListener {
        listener.onDialogPositiveClick(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            val inflater = requireActivity().layoutInflater
            // Both layouts must hold dialog_text and loadingIndicator. The title and button are
            // looked up only in the small one.
            val view: View = inflater.inflate(if (big) R.layout.dialog_shuffle else R.layout.dialog_loading, null)
            val dialogText: TextView = view.findViewById(R.id.dialog_text)

            if (!big) {
                val dialogTitle: TextView = view.findViewById(R.id.dialog_title)
                dialogTitle.text = title

                val buttonOk: Button = view.findViewById(R.id.button_ok)
                buttonOk.setOnClickListener(onOkButtonClicked)

                // An empty okButtonText hides the button, but INVISIBLE keeps its space in the
                // layout.
                buttonOk.visibility = if (okButtonText.isEmpty()) View.INVISIBLE else View.VISIBLE
                buttonOk.text = okButtonText
                // delayCancel hides the button whatever its text and shows it again after 15000
                // ms.
                if (delayCancel) {
                    buttonOk.visibility = View.INVISIBLE
                    Handler().postDelayed({
                        // If the fragment has lost its activity by then, the ?. call skips the
                        // update.
                        this@LoadingDialog.activity?.runOnUiThread { buttonOk.visibility = View.VISIBLE }
                    }, 15000)
                }
            }

            loadingIndicator = view.findViewById(R.id.loadingIndicator)

            dialogText.text = text

            builder.setView(view)
            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Runs after onCreateDialog, so dialog is set when the non-null assertions below run.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Do not display any window decoration.
        dialog?.requestWindowFeature(STYLE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)

        val window = dialog!!.window!!
        window.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)

        val windowParams = dialog!!.window!!.attributes
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE

        // The small form sits 200 pixels below the top. The big form fills the whole window
        // instead and takes no offset.
        if (!big) {
            windowParams.y = 200
        } else {
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT
        }

        // Writing attributes back is what applies the edited params to the window.
        dialog!!.window!!.attributes = windowParams

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
