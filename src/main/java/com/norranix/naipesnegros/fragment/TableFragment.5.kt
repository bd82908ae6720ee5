package com.norranix.naipesnegros.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.manager.SoundManager
import com.norranix.naipesnegros.model.Challenge
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.User
import javax.inject.Inject

// This file is an excerpt of TableFragment. It holds the parts that show quit,
// challenge and score updates on the table screen.
// Members used here but declared elsewhere in the class:
//   fun showDialog(s: String, s1: String, z: Boolean, s2: String? = null, listener1: AlertMessageDialog.NoticeDialogListener? = null, z1: Boolean = false)
//   fun updateGameUI()
//   private fun userIsHand(): Boolean
//   private fun getDrawableByName(name: String): Drawable?
class TableFragment : Fragment(),  LoadingDialog.LoadingDialogListener, AlertMessageDialog.NoticeDialogListener, BackableFragment {

    private var game: Game? = null

    @Inject
    lateinit var soundManager: SoundManager

    private fun displayQuit() {
        // The quit bubble and voice are shown only when the other player went to the deck, not for
        // the current user's own quit.
        if (game?.openRound?.userQuit?.id != User.currentUser?.id) {
            soundManager.playVoiceSound("mazo")
            requireView().findViewById<TextView>(R.id.challengeTextView)?.text = "Me voy al mazo."

            requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.VISIBLE
            // Hides the bubble after 3 seconds; the delayed call uses requireView(), which throws
            // if the view is gone by then.
            Handler(Looper.getMainLooper()).postDelayed({
                requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.GONE
            }, 3000)
        }
    }

    private fun displayChallenge() {
        val userTurn = game?.turnUser?.id == User.currentUser?.id
        requireView().findViewById<LinearLayout>(R.id.buttonsLayout)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.secondaryButtonsLayout)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.firstSecondaryButton)?.isEnabled = true
        requireView().findViewById<Button>(R.id.secondSecondaryButton)?.isEnabled = true
        requireView().findViewById<Button>(R.id.thirdSecondaryButton)?.isEnabled = true
        requireView().findViewById<Button>(R.id.thirdButton)?.isEnabled = userTurn && game?.openRound?.finishedAt == null

        if (game?.displayChallengeAccepted == true || game?.displayChallengeDenied == true) {
            val challenge: Challenge? = if (game?.displayChallengeAccepted == true) {
                game?.openRound?.openTrick()?.lastRepliedChallenge()
            } else {
                // A denied challenge is read from the last trick rather than the open trick.
                game?.openRound?.tricks?.last()?.lastRepliedChallenge()
            }
            val isEnvido = GameLogic.lastRepliedChallengeIsOfType(game, "envido") && game?.displayChallengeAccepted == true
            var content: String? = null
            if (isEnvido) {
                // Picks which reported score belongs to the current user: when the other player
                // made the challenge, displayChallengeScore is ours; when we made it, the two
                // fields swap. Both values are force-unwrapped, so they must be set whenever an
                // accepted envido is being displayed.
                val ourScore = if (User.currentUser?.id != challenge?.user?.id) game?.displayChallengeScore!! else game?.displayChallengeOtherScore!!
                val otherScore = if (User.currentUser?.id != challenge?.user?.id) game?.displayChallengeOtherScore!! else game?.displayChallengeScore!!
                // A tie goes to the player who is hand
                val hasWon = ourScore > otherScore || (otherScore == ourScore && userIsHand())

                val title = if (hasWon) "¡Ganaste!" else "Perdiste."
                content = title + "\n" + if (userIsHand() && hasWon) {
                    "Tus ${GameLogic.getDisplayChallengeScore(ourScore)} son mejores."
                } else {
                    "Tus puntos: ${GameLogic.getDisplayChallengeScore(ourScore)}\nTu oponente: ${GameLogic.getDisplayChallengeScore(otherScore)}"
                }
                showDialog(content, "Envido", false)
            }

            // The "Quiero"/"No quiero" bubble is shown only for a reply made by the current user;
            // an envido result goes to the dialog instead.
            if (!isEnvido && challenge?.user?.id == User.currentUser?.id) {
                content = if (game?.displayChallengeAccepted == true) {
                    "¡Quiero!"
                } else {
                    "¡No quiero!"
                }
                requireView().findViewById<TextView>(R.id.challengeTextView)?.text = content

                requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.VISIBLE
            }

            // content stays null when the reply belongs to the other player and is not an accepted
            // envido, so nothing is scheduled and the code falls through to the open-challenge
            // handling.
            if (content != null) {
                Handler(Looper.getMainLooper()).postDelayed({
                    requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.GONE
                    // The display flags are reset only after an envido result, and only once the
                    // bubble has been visible for 3 seconds, so the result stays on screen before
                    // updateGameUI redraws the table.
                    if (GameLogic.lastRepliedChallengeIsOfType(game, "envido")) {
                        game?.displayChallengeAccepted = null
                        game?.displayChallengeDenied = null
                        game?.displayChallengeOtherScore = 0
                        updateGameUI()
                    }
                }, 3000)

                // Voice plays only for the current user's own reply, matching the bubble condition
                // above.
                if (challenge?.user?.id == User.currentUser?.id) {
                    if (game?.displayChallengeAccepted == true) {
                        soundManager.playVoiceSound("quiero")
                    } else {
                        soundManager.playVoiceSound("noquiero")
                    }
                }

                // Returns early so a reply being shown never also shows the open-challenge buttons
                // and bubble below.
                return
            }
        }

        val openChallenge = GameLogic.getOpenChallenge(game)

        requireView().findViewById<Button>(R.id.secondButton)?.isEnabled = userTurn && GameLogic.canChallenge(game, "envido") && game?.openRound?.finishedAt == null

        when (GameLogic.getNextChallengeLevelFor(game, "truco")) {
            "truco" -> requireView().findViewById<Button>(R.id.firstButton)?.text = "Truco"
            "valecuatro" -> requireView().findViewById<Button>(R.id.firstButton)?.text = "Vale cuatro"
            "retruco" -> requireView().findViewById<Button>(R.id.firstButton)?.text = "Retruco"
            // With no next truco level the first button is disabled here; the branches below may
            // enable it again only while a next level exists.
            null -> {
                requireView().findViewById<Button>(R.id.firstButton)?.isEnabled = false
            }
        }

        if (openChallenge == null) {
            requireView().findViewById<LinearLayout>(R.id.buttons2Layout)?.visibility = View.GONE
            // With no open challenge the user may raise truco only on their turn, when a challenge
            // is allowed and a higher level remains.
            requireView().findViewById<Button>(R.id.firstButton)?.isEnabled = userTurn && GameLogic.canChallenge(game) && GameLogic.getNextChallengeLevelFor(game, "truco") != null
        } else {
            val isSecondaryChallenge = openChallenge.type == "envido" || openChallenge.type == "real_envido" || openChallenge.type == "falta_envido"
            // Buttons, bubble and sound are shown only to the player who must answer, never to the
            // one who made the challenge.
            val shouldDisplay = openChallenge.user?.id != User.currentUser?.id

            val handler = Handler(Looper.getMainLooper())

            if (!isSecondaryChallenge) {
                // During an open truco-family challenge the first button lets the answering player
                // raise to the next level if one exists.
                requireView().findViewById<Button>(R.id.firstButton)?.isEnabled = shouldDisplay && GameLogic.getNextChallengeLevelFor(game, "truco") != null
            } else if (shouldDisplay) {
                // An envido-family challenge swaps in the secondary buttons and hides the back
                // button, so the answering player must respond from the envido options.
                requireView().findViewById<LinearLayout>(R.id.buttonsLayout).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.secondaryButtonsLayout).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.backFromSecondaryButton).visibility = View.GONE
                requireView().findViewById<Button>(R.id.firstSecondaryButton).isEnabled = GameLogic.canSecondaryChallenge(game, "envido")
                requireView().findViewById<Button>(R.id.secondSecondaryButton).isEnabled = GameLogic.canSecondaryChallenge(game, "real_envido")
                requireView().findViewById<Button>(R.id.thirdSecondaryButton).isEnabled = GameLogic.canSecondaryChallenge(game, "falta_envido")
            }

            when (openChallenge.type) {
                "envido" -> requireView().findViewById<TextView>(R.id.challengeTextView).text = "¡ENVIDO!"
                "real_envido" -> requireView().findViewById<TextView>(R.id.challengeTextView).text = "¡REAL ENVIDO!"
                "truco" -> requireView().findViewById<TextView>(R.id.challengeTextView).text = "¡TRUCO!"
                "valecuatro" -> requireView().findViewById<TextView>(R.id.challengeTextView).text = "¡QUIERO VALE CUATRO!"
                "retruco" -> requireView().findViewById<TextView>(R.id.challengeTextView).text = "¡QUIERO RETRUCO!"
                "falta_envido" -> requireView().findViewById<TextView>(R.id.challengeTextView).text = "¡FALTA ENVIDO!"
            }

            requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout).visibility = if (shouldDisplay) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.buttons2Layout).visibility = if (shouldDisplay) View.VISIBLE else View.GONE

            if (shouldDisplay) {
                soundManager.playChallengeSound(openChallenge.type)
            }

            if (shouldDisplay) {
                handler.postDelayed({
                    requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.GONE
                }, 2000)
            }
        }
    }

    private fun setScore(userScore: Int = 0, guest: Boolean = false) {
        // Pads scores under 10 to two digits so the drawable name is fixed-width: a score of 7
        // gives "07", 12 stays "12".
        val userScoreStr = if (userScore >= 10) userScore.toString() else "0$userScore"
        // Decides whether this score belongs to the current user by checking whether they are the
        // guest or the host, depending on which side is being set.
        val userIsUs = (if (guest) game?.guestUser?.id else game?.hostUser?.id) == User.currentUser?.id

        val userImageView = if (userIsUs) requireView().findViewById<ImageView>(R.id.userScoreImageView) else requireView().findViewById<ImageView>(R.id.otherUserScoreImageView)
        // The drawable name encodes side, mode and score, for example "pt_alt_1_05" for our score
        // of 5 in alternate mode.
        val us = if (userIsUs) "1" else "0"
        val alt = if (game?.alternateMode == true) "_alt" else ""

        // A zero score hides the image rather than loading a drawable.
        if (userScore > 0) {
            userImageView.visibility = View.VISIBLE
            userImageView.setImageDrawable(getDrawableByName("pt" + alt + "_" + us + "_" + userScoreStr))
        } else {
            userImageView.visibility = View.GONE
        }
    }
}
