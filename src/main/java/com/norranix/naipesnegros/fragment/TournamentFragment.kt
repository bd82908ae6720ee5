/*
 * Shows the tournament screen with the connected and playing counts, a back button, a ranking
 * link, a friendly match button, and a coin match button that slides the 5 and 10 coin stake
 * buttons in and out. The counts come from the navigation arguments or, if those are absent, from
 * a request made on resume. updatePreloungeStats writes them once both the view and a prelounge
 * exist. Each match button goes through createTournament, which shows a loading dialog, sends the
 * stake, and then either navigates to the tournament stats screen or shows an alert. The loading
 * and alert dialogs share the one dialog field, so showing either one dismisses whatever was there
 * before.
 */
package com.norranix.naipesnegros.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.extension.getCurrentNavigationFragment
import com.norranix.naipesnegros.extension.showAllowingStateLoss
import com.norranix.naipesnegros.model.Prelounge
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.network.RestApi

class TournamentFragment : BaseFragment(),
    LoadingDialog.LoadingDialogListener, AlertMessageDialog.NoticeDialogListener {
    /**
     * True once a slide to the shown position has finished; it flips only when a slide ends, so it
     * reflects the last completed position.
     */
    private var open: Boolean = false
    /**
     * Set while a slide runs, so clicks during those 1000 ms are ignored.
     */
    private var animating: Boolean = false
    var dialog: DialogFragment? = null

    var prelounge: Prelounge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The prelounge argument is optional; without arguments the field stays null and onResume
        // fetches it.
        if (arguments != null) {
            this.prelounge = TournamentFragmentArgs.fromBundle(requireArguments()).prelounge
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // The fetch runs only while no prelounge is known, so once one arrives from the arguments
        // or a reply, later resumes do not refresh the counts.
        if (this.prelounge == null) {
            retrofit.create(RestApi::class.java).prelounge()?.process { response, _ ->
                // A reply that comes after the player left the screen is dropped.
                if (view == null) return@process
                // A null response, or one without a prelounge, leaves the field null, so the next
                // resume tries again.
                this.prelounge = response?.prelounge ?: return@process
                updatePreloungeStats()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tournament, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    override fun setupUI(view: View) {
        super.setupUI(view)

        // Does nothing until a prelounge is known; the reply handler in onResume calls it again
        // when the data arrives.
        updatePreloungeStats()

        requireView().findViewById<Button>(R.id.backButton).setOnClickListener(onBackButtonClicked)
        requireView().findViewById<Button>(R.id.friendlyMatchButton).setOnClickListener { this.createTournament() }
        requireView().findViewById<Button>(R.id.rankingButton).setOnClickListener { this.findNavController().navigate(R.id.action_TournamentFragment_to_RankingFragment) }
        requireView().findViewById<Button>(R.id.forCoinsMatchButton).setOnClickListener(onForCoinsMatchButtonClicked)

        // Hidden only when the current user has coins explicitly disabled; with no current user,
        // null == false is false and the button shows.
        requireView().findViewById<Button>(R.id.forCoinsMatchButton).visibility =
                if (User.currentUser?.coinsEnabled == false) View.GONE else View.VISIBLE

        requireView().findViewById<Button>(R.id.fiveCoinButton).setOnClickListener { this.createTournament(5) }
        requireView().findViewById<Button>(R.id.tenCoinButton).setOnClickListener { this.createTournament(10) }
    }

    private fun updatePreloungeStats() {
        this.prelounge?.let {
            requireView().findViewById<TextView>(R.id.connectedTextView).text = it.connected.toString()
            requireView().findViewById<TextView>(R.id.playingTextView).text = it.playing.toString()
        }
    }

    /**
     * stake is the coin amount sent to the server; the friendly match button passes the default 0,
     * the stake buttons 5 or 10.
     */
    private fun createTournament(stake: Int = 0) {
        this.showLoadingDialog("Ingresando al torneo...")
        retrofit.create(RestApi::class.java).createTournament(stake)?.process { response, _ ->
            // The loading dialog can be cancelled and the screen left before the reply comes.
            if (view == null) return@process
            this.dialog?.dismissAllowingStateLoss()
            response?.tournament?.let {
                this.findNavController().navigate(TournamentFragmentDirections.actionTournamentFragmentToTournamentStatsFragment(it))
            } ?: kotlin.run {
                // A refusal from the server shows its own error text; a missing reply, or an ok
                // reply without a tournament, falls back to the generic message.
                if (response != null && !response.ok) {
                    this.showDialog(response.errorDescription)
                } else {
                    this.showDialog("No se pudo ingresar al torneo")
                }
            }
        }
    }

    private fun showDialog(message: String) {
        this.dialog?.dismissAllowingStateLoss()
        this.dialog = AlertMessageDialog(this@TournamentFragment,"Torneo", message, "Aceptar")
        val manager = activity?.supportFragmentManager
        // The alert is shown only while this screen is visible and is still the current navigation
        // destination; otherwise it is stored in dialog but never shown.
        if (this@TournamentFragment.isVisible && manager?.getCurrentNavigationFragment() is TournamentFragment) {
            dialog?.showAllowingStateLoss(manager, "AlertMessageDialog")
        }
    }

    private fun showLoadingDialog(message: String) {
        activity?.let {
            dialog?.dismissAllowingStateLoss()
        }
        dialog = LoadingDialog(this,"Torneo", message, "Cancelar")

        val manager = activity?.supportFragmentManager

        // When the screen is not visible, the loading dialog is only stored; the reply handler
        // still dismisses it later.
        if (isVisible) {
            dialog?.showAllowingStateLoss(manager, "LoadingDialog")
        }
    }

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismiss()
    }

    private val onBackButtonClicked = View.OnClickListener {
        this.findNavController().popBackStack()
    }

    // Slides the coin stake buttons in or out
    private val onForCoinsMatchButtonClicked = View.OnClickListener {
        if (!this.animating) {
            // Density converts dp to pixels; at density 2, for example, the layout slides to -48
            // px when opening and to -440 px when closing.
            val scale = context?.resources?.displayMetrics?.density!!

            val layout = requireView().findViewById<LinearLayout>(R.id.coinsButtonsLayout)

            // The target is an absolute position: from closed it animates to -24 dp, and from open
            // back to -220 dp, so repeated slides never accumulate.
            val animation = ObjectAnimator.ofFloat(
                    layout,
                    "translationY",
                    (if (this.open) -220f else -24f) * scale)

            animation.duration = 1000
            animation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                // Only the end callback changes state, flipping open and releasing the click
                // guard.
                override fun onAnimationEnd(animator: Animator) {
                    this@TournamentFragment.animating = false
                    this@TournamentFragment.open = !this@TournamentFragment.open
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            this.animating = true
            animation.start()
        }
    }
}
