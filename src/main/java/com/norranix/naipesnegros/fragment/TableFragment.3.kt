package com.norranix.naipesnegros.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.ConfirmMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.extension.getPx
import com.norranix.naipesnegros.extension.showAllowingStateLoss
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.model.Challenge
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Message
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.GameResponse
import com.norranix.naipesnegros.network.Simple
import com.norranix.naipesnegros.utils.InputUtils
import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout
import com.google.android.gms.ads.InterstitialAd
import java.lang.ref.WeakReference

class TableFragment : Fragment(), LoadingDialog.LoadingDialogListener, AlertMessageDialog.NoticeDialogListener,
    BackableFragment {
    private var call: Simple<GameResponse>? = null
    private var dialog: DialogFragment? = null
    private var messages: ArrayList<Message> = arrayListOf()
    private var game: Game? = null
    var isPaused = false
    private var pendingDialog: PendingDialog? = null
    private var textView: TextView? = null
    private var anim: ObjectAnimator? = null
    private var timerRunning = false
    private lateinit var mInterstitialAd: InterstitialAd

    // Click and editor handlers wired up in setupUI()

    private fun onCloseChatClick(view: View) {
        requireView().findViewById<ConstraintLayout?>(R.id.chatLayout)?.visibility = View.GONE
        InputUtils.hideKeyboard(requireActivity())
    }

    private fun onSendMessageClick(view: View) {
        sendMessage()
    }

    private fun onOpenChatClick(view: View) {
        // Scrolls to the newest message before the chat opens; with no messages the position is
        // -1.
        requireView().findViewById<RecyclerView?>(R.id.messagesRecyclerView)?.scrollToPosition(messages.size - 1)
        requireView().findViewById<ConstraintLayout?>(R.id.chatLayout)?.visibility = View.VISIBLE
        // Opening the chat counts all messages as read, so the unread badge resets and hides.
        requireView().findViewById<TextView?>(R.id.pendingMessagesTextView)?.text = "0"
        requireView().findViewById<TextView?>(R.id.pendingMessagesTextView)?.visibility = View.GONE
    }

    private fun onMessageEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the key-down event sends, so a single Enter press does not send twice on key-up.
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            sendMessage()
            return true
        }
        return false
    }

    private fun onLeaveGameClick(view: View) {
        showConfirmDialog(
            "¿Estás seguro que deseas abandonar la partida?",
            listener = object : ConfirmMessageDialog.NoticeDialogListener {
                override fun onDialogPositiveClick(dialog: DialogFragment) {
                    // Dismissing before navigating keeps the dialog from outliving the screen it
                    // belongs to.
                    dialog.dismissAllowingStateLoss()
                    backToPreviousScreen()
                }

                override fun onDialogNegativeClick(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                }
            }
        )
    }

    private fun onShowButtonsClick(view: View) {
        val openChallenge: Challenge? = GameLogic.getOpenChallenge(game)
        requireView().findViewById<LinearLayout>(R.id.buttonsLayout).visibility = View.VISIBLE
        // The second row only applies to a challenge opened by the opponent
        requireView().findViewById<LinearLayout>(R.id.buttons2Layout).visibility =
            if (openChallenge != null && openChallenge.user.id != User.currentUser?.id) View.VISIBLE else View.GONE
        // Opening the main buttons closes the secondary row so only one set is visible.
        requireView().findViewById<LinearLayout>(R.id.secondaryButtonsLayout).visibility = View.GONE
    }

    private fun onClaimOrReportClick(view: View) {
        requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.GONE
        // The same row is used both ways: once the countdown reached zero it claims the game,
        // before that it sends a report.
        if (seconds <= 0) {
            claimGame()
        } else {
            sendReport()
        }
    }

    private fun onDismissReportClick(view: View) {
        requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.GONE
    }

    private fun cancelTimer() {
        timerRunning = false
        getMainHandler().removeCallbacks(updateTextTask)
        anim?.cancel()
        requireView().findViewById<ImageView?>(R.id.timeBarOpponentImageView)?.visibility = View.GONE
        requireView().findViewById<ImageView?>(R.id.timeBarOpponentImageView)?.translationX = 0F
        requireView().findViewById<TextView?>(R.id.timerOpponentTextView)?.visibility = View.GONE
        requireView().findViewById<ImageView?>(R.id.timerBarOpponentMaskImageView)?.visibility = View.GONE
        requireView().findViewById<MaskableFrameLayout?>(R.id.timeBarOpponentMask)?.visibility = View.GONE
        requireView().findViewById<ImageView?>(R.id.timeBarImageView)?.visibility = View.GONE
        requireView().findViewById<ImageView?>(R.id.timeBarImageView)?.translationX = 0F
        requireView().findViewById<TextView?>(R.id.timerTextView)?.visibility = View.GONE
        requireView().findViewById<ImageView?>(R.id.timerBarMaskImageView)?.visibility = View.GONE
        requireView().findViewById<MaskableFrameLayout?>(R.id.timeBarMask)?.visibility = View.GONE
    }

    internal var seconds = 40
    /**
     * Reposts itself every second only while timerRunning is true; cancelTimer clears the flag and
     * removes pending callbacks so no tick runs after a cancel.
     */
    private val updateTextTask = object : Runnable {
        override fun run() {
            minusOneSecond()
            if (timerRunning) {
                getMainHandler().postDelayed(this, 1000L)
            }
        }
    }

    /**
     * Each tick takes one second off; above 10 the label shows seconds - 10, so a 40-second start
     * counts 30..11 and then shows the last 10 as they are.
     */
    fun minusOneSecond() {
        if (seconds > 0) {
            seconds--
            if (seconds > 10) {
                textView?.text = "${seconds - 10}"
            } else {
                textView?.text = "$seconds"
                // The 10-second warning fires exactly once, on the tick that reaches 10, and is
                // not cancellable, so it will not leave the game.
                if (seconds == 10) {
                    showDialog(
                        "${if(game?.turnUser?.id == User.currentUser?.id) "Te quedan" else "A tu oponente le quedan"} 10 segundos restantes para jugar.",
                        "Partida",
                        false
                    )
                }
            }
            // While it is the opponent's turn, every fifth second (35, 30, ... 5, 0) asks for a
            // "refresh" play so their move is picked up without waiting for the clock.
            if (seconds % 5 == 0 && game?.turnUser?.id != User.currentUser?.id) {
                doPlay("refresh")
            }
        } else {
            // At zero the timer stops; when the clock belongs to the opponent, the claim/report
            // row is shown.
            cancelTimer()
            if (User.currentUser?.id != game?.turnUser?.id) {
                requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * With reset, the countdown restarts at secondsLeftAtStart and every timer view is hidden
     * before the chosen side's views are shown again, so only one side's bar is visible.
     */
    private fun animateTimer(opponent: Boolean = true, reset: Boolean = false, secondsLeftAtStart: Long = 40L) {
        val timeBar = if (opponent)
            requireView().findViewById<ImageView>(R.id.timeBarOpponentImageView)
        else
            requireView().findViewById<ImageView>(R.id.timeBarImageView)
        textView = if (opponent)
            requireView().findViewById<TextView>(R.id.timerOpponentTextView)
        else
            requireView().findViewById<TextView>(R.id.timerTextView)
        val maskBar = if (opponent)
            requireView().findViewById<ImageView>(R.id.timerBarOpponentMaskImageView)
        else
            requireView().findViewById<ImageView>(R.id.timerBarMaskImageView)
        val maskFrameLayout = if (opponent)
            requireView().findViewById<MaskableFrameLayout>(R.id.timeBarOpponentMask)
        else
            requireView().findViewById<MaskableFrameLayout>(R.id.timeBarMask)

        if (reset) {
            seconds = secondsLeftAtStart.toInt()
            cancelTimer()
            // Shows the display value, e.g. 40 seconds left shows "30".
            textView?.text = "${seconds - 10}"
            timeBar?.visibility = View.VISIBLE
            textView?.visibility = View.VISIBLE
            maskBar?.visibility = View.VISIBLE
            maskFrameLayout?.visibility = View.VISIBLE
        }

        // The bar slides 79 dp left over 30 seconds, matching the 30 displayed seconds before the
        // last-10 phase.
        anim = ObjectAnimator.ofFloat(timeBar!!, "translationX", getPx(-79F)).apply {
            duration = 30000 // in milliseconds
            interpolator = LinearInterpolator()

            addListener(object :  Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }
            })
        }

        anim?.start()
        timerRunning = true
        // The first tick is delayed one second so the label keeps its reset value for a full
        // second.
        getMainHandler().postDelayed(updateTextTask, 1000L)
    }

    /**
     * A cancellable alert or loading dialog leaves the game: the pending call is cancelled and the
     * interstitial is shown if loaded, otherwise the previous screen is restored.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        val fragment = WeakReference(this).get() ?: return
        // Dismissing is skipped once the fragment is detached from its activity.
        if (fragment.activity != null) {
            dialog.dismissAllowingStateLoss()
        }
        if (cancellable) {
            fragment.call?.cancel()
            if (fragment.mInterstitialAd.isLoaded) {
                fragment.mInterstitialAd.show()
            } else {
                fragment.backToPreviousScreen()
            }
        }
    }

    private fun displayLoading(
        big: Boolean = false,
        title: String = "Partida",
        text: String = "Esperando a que tu oponente esté listo...",
        okButtonText: String = "Cancelar",
        delayCancel: Boolean = false
    ) {
        // Any dialog already shown is dismissed first, since the single dialog field is reused for
        // the loading dialog.
        if (activity != null) {
            dialog?.dismissAllowingStateLoss()
        }
        dialog = LoadingDialog(this, title, text, okButtonText, big, delayCancel)
        dialog?.showAllowingStateLoss(activity?.supportFragmentManager, "LoadingDialog")
    }

    private fun showDialog(
        description: String,
        title: String = "Partida",
        cancellable: Boolean = true,
        okButtonText: String = "Aceptar",
        listener: AlertMessageDialog.NoticeDialogListener? = null,
        autodismiss: Boolean = true
    ) {
        // While paused the dialog is stored instead of shown; only the latest one is kept, so an
        // earlier pending one is replaced.
        if (isPaused) {
            pendingDialog = PendingDialog(description, title, cancellable, okButtonText, listener, autodismiss)
            return
        }
        // Only one dialog is tracked, so the current one is dismissed before the field is
        // overwritten.
        if (activity != null) {
            dialog?.dismissAllowingStateLoss()
        }
        dialog = AlertMessageDialog(listener ?: this, title, description, okButtonText, cancellable)
        dialog?.showAllowingStateLoss(activity?.supportFragmentManager, "AlertMessageDialog")
        // Auto-dismiss closes the dialog after 3 seconds, and a cancellable one then leaves the
        // game just like its positive button.
        if (autodismiss && !isPaused){
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                if (activity != null) {
                    dialog?.dismissAllowingStateLoss()
                }
                if (cancellable) {
                    call?.cancel()
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    } else {
                        backToPreviousScreen()
                    }
                }
            }, 3000)
        }
    }

    private fun showConfirmDialog(
        description: String,
        title: String = "Partida",
        okButtonText: String = "Sí",
        cancelButtonText: String = "No",
        listener: ConfirmMessageDialog.NoticeDialogListener
    ) {
        if (activity != null) {
            dialog?.dismissAllowingStateLoss()
        }
        dialog = ConfirmMessageDialog(listener, title, description, okButtonText, cancelButtonText)
        dialog?.showAllowingStateLoss(activity?.supportFragmentManager, "ConfirmMessageDialog")
    }
}
