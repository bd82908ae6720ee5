/*
 * Shows another player's invitation from a lounge entry as an undecorated dialog that cannot be
 * cancelled, pinned near the top of the screen, and passes the answer to an InvitationListener.
 * onCreateDialog inflates dialog_invite, fills it from the entry's user, stake and tournament
 * flag, and wires both buttons to the listener. onCreateView then adjusts the window of the dialog
 * built there. Neither button dismisses the dialog, so the listener receives the fragment and must
 * close it. A copy re-created from saved state dismisses itself in onCreate.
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
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.extension.px
import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.model.User
import com.bumptech.glide.Glide

/**
 * imagesUrl is put directly in front of the user's profilePicture, so it must carry any separator
 * that the picture path needs.
 */
class InvitationDialog(private val listener: InvitationListener, private val loungeEntry: LoungeEntry, private val imagesUrl: String): DialogFragment() {

    /**
     * Receives the fragment for either button, so the caller can dismiss it and act on the choice.
     */
    interface InvitationListener {
        fun onInvitationPositiveClick(dialog: DialogFragment)
        fun onInvitationNegativeClick(dialog: DialogFragment)
    }

    /** The constructor the system re-creates a shown dialog with. */
    constructor() : this(object : InvitationListener {
        override fun onInvitationPositiveClick(dialog: DialogFragment) {}
        override fun onInvitationNegativeClick(dialog: DialogFragment) {}
    }, LoungeEntry(User(), 0, null, null), "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, a restored process): the listener and texts went
        // with the screen that showed it, so nothing could answer this copy and it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Reads the constructor's listener when clicked and passes this fragment. Nothing is dismissed
     * here.
     */
    private val onOkButtonClicked: View.OnClickListener = View.OnClickListener {
        listener.onInvitationPositiveClick(this)
    }

    private val onCancelButtonClicked: View.OnClickListener = View.OnClickListener {
        listener.onInvitationNegativeClick(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no attached activity the dialog cannot be built, so this throws
        // IllegalStateException instead of returning null.
        return activity?.let { activity ->

            val builder = AlertDialog.Builder(activity)
            val inflater = requireActivity().layoutInflater
            // Inflated with no parent because the AlertDialog takes the view through setView
            // below.
            val view: View = inflater.inflate(R.layout.dialog_invite, null)

            val nicknameTextView: TextView = view.findViewById(R.id.nicknameTextView)
            val positionTextView: TextView = view.findViewById(R.id.positionTextView)
            val effectivityRatioTextView: TextView = view.findViewById(R.id.effectivityRatioTextView)
            val effectivityRatioMaskImageView: ImageView = view.findViewById(R.id.effectivityRatioMaskImageView)
            val avatarImageView: ImageView = view.findViewById(R.id.avatarImageView)
            val dialogText: TextView = view.findViewById(R.id.dialog_text)

            val buttonOk: Button = view.findViewById(R.id.button_ok)
            val buttonCancel: Button = view.findViewById(R.id.button_cancel)

            buttonOk.setOnClickListener(onOkButtonClicked)
            buttonCancel.setOnClickListener(onCancelButtonClicked)

            nicknameTextView.text = loungeEntry.user.username
            positionTextView.text = "Posición: #" + loungeEntry.user.position.toString()
            // A null effectivityRatio is shown as 0%, the same fallback the mask width uses below.
            effectivityRatioTextView.text = (loungeEntry.user.effectivityRatio ?: 0).toString() + "%"

            // Compared with true, so a null isTournament falls through to the match wording.
            if (loungeEntry.isTournament == true) {
                // A stake of 0 is worded as a friendly game. Any other value, such as 50, reads
                // "por 50 monedas".
                val stakeText = if (loungeEntry.stake == 0) { "amistoso" } else {"por " + loungeEntry.stake + " monedas"}

                dialogText.text = loungeEntry.user.username + " te está desafiando a un torneo " + stakeText + ". ¿Deseas suscribirte e ingresar?"
            } else {
                val stakeText = if (loungeEntry.stake == 0) { "amistosa" } else {"por " + loungeEntry.stake + " monedas"}

                dialogText.text = loungeEntry.user.username + " te está desafiando a una partida " + stakeText + ". ¿Deseas aceptar?"
            }

            val layoutParams: ViewGroup.LayoutParams = effectivityRatioMaskImageView.layoutParams
            // Uses integer math, so the width falls as the ratio rises: 0% gives 119, 50% gives
            // 119 - 5900/100 = 60, and 100% gives 1, each then passed through px. The params
            // object is edited in place before the view is attached.
            layoutParams.width = (119 - ((loungeEntry.user.effectivityRatio ?: 0) * 118 / 100)).px

            // With no picture path nothing is loaded, and the avatar keeps whatever the layout
            // sets.
            if (loungeEntry.user.profilePicture != null) {
                Glide.with(requireContext())
                    .load("$imagesUrl${loungeEntry.user.profilePicture}")
                    .into(avatarImageView)
            }

            builder.setView(view)
            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Runs after onCreateDialog, so dialog is already built here, and the non-null assertions
     * below rely on that order.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Do not display any window decoration.
        dialog?.requestWindowFeature(STYLE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)

        // Back presses and outside touches cannot close it. Only the listener's handling of a
        // button can.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        val window = dialog!!.window!!
        window.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)

        val windowParams = dialog!!.window!!.attributes
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE

        // With TOP gravity, y is an offset of 200 pixels down from the top edge.
        windowParams.y = 200
        // Reassigning attributes is what applies the edited params to the window.
        dialog!!.window!!.attributes = windowParams

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
