package com.norranix.naipesnegros.fragment

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Trick
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.GameResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.network.Simple
import kotlinx.android.synthetic.main.fragment_table.view.*

class TableFragment : Fragment(), LoadingDialog.LoadingDialogListener, AlertMessageDialog.NoticeDialogListener, BackableFragment {

    var dialog: DialogFragment? = null
    var call: Simple<GameResponse>? = null

    // Polls the server every 5 seconds while waiting for the next round
    private val checkNextRound = object : Runnable {
        override fun run() {
            doPlay("refresh")
            Log.d("GGR", "checkNextRound")
            mainHandler.postDelayed(this, 5000)
        }
    }

    var game: Game? = null
    private var seconds: Int = 40

    // Maps trick numbers 0, 1 and 2 to the table slots; any other number gives null.
    private fun getCardInTableByTrick(trick: Trick, other: Boolean = false): ImageView? {
        when (trick.trickNumber) {
            0 -> {
                return if (other) view!!.cardInTable1OpponentImageView else view!!.cardInTable1ImageView
            }

            1 -> {
                return if (other) view!!.cardInTable2OpponentImageView else view!!.cardInTable2ImageView
            }

            2 -> {
                return if (other) view!!.cardInTable3OpponentImageView else view!!.cardInTable3ImageView
            }
        }
        return null
    }

    // Any trick number outside 0 to 2 falls back to "left".
    private fun getCardInTablePositionByTrick(trick: Trick): String {
        when (trick.trickNumber) {
            0 -> {
                return "_"
            }

            1 -> {
                return "_center_"
            }

            2 -> {
                return "_right_"
            }
        }
        return "left"
    }

    private fun canMove(): Boolean {

        // Moves are blocked while a request is pending, a challenge is open, the game or round has
        // ended, or it is the other player's turn.
        return if (
            call != null ||
            game?.openRound?.openTrick()?.openChallenge() != null ||
            game?.userWon != null ||
            game?.abandonedAt != null ||
            game?.openRound?.finishedAt != null ||
            game?.turnUser?.id != User.currentUser?.id
        ) {
            false
        } else {
            true
        }
    }

    private var firstCardInHand: String? = null

    private var secondCardInHand: String? = null

    private var thirdCardInHand: String? = null

    private fun cardsColor(): String = if (User.currentUser?.alternateCards == true) "white" else "black"

    private fun playCard(view: View) {
        if (!canMove()) {
            return
        }

        // Only the three hand views map to cards; any other view plays nothing.
        val card: String? = when (view.id) {
            R.id.firstCardInHandImageView -> firstCardInHand
            R.id.secondCardInHandImageView -> secondCardInHand
            R.id.thirdCardInHandImageView -> thirdCardInHand
            else -> null
        }

        card?.let {

            soundManager.playCardSound(it)

            // The card is applied locally and drawn before the server replies, and the action
            // buttons are disabled so a second action cannot start meanwhile.
            game = GameLogic.playCard(game, it)
            displayCardsState()

            this.view!!.firstButton.isEnabled = false
            this.view!!.secondButton.isEnabled = false
            this.view!!.thirdButton.isEnabled = false

            this.view!!.buttons2Layout.visibility = View.GONE
            this.view!!.buttonsLayout.visibility = View.VISIBLE
            this.view!!.secondaryButtonsLayout.visibility = View.GONE

            doPlay("card", card)
        }
    }

    private fun secondButtonClicked(it: TableFragment, v: View) {
        it.view!!.buttonsLayout.visibility = View.INVISIBLE
        it.view!!.buttons2Layout.visibility = View.INVISIBLE
        it.view!!.secondaryButtonsLayout.visibility = View.VISIBLE
        it.view!!.backFromSecondaryButton.visibility = View.VISIBLE
    }

    private fun thirdButtonClicked(it: TableFragment, v: View) {
        it.view!!.firstButton.isEnabled = false
        it.view!!.secondButton.isEnabled = false
        it.view!!.thirdButton.isEnabled = false

        it.view!!.buttons2Layout.visibility = View.GONE
        it.view!!.buttonsLayout.visibility = View.VISIBLE
        it.view!!.secondaryButtonsLayout.visibility = View.GONE

        it.soundManager.playVoiceSound("mazo", true)
        it.doPlay("quit")
    }

    private fun buttonClicked(it: TableFragment, v: View) {
        it.view!!.firstButton.isEnabled = false
        it.view!!.secondButton.isEnabled = false
        it.view!!.thirdButton.isEnabled = false

        it.view!!.buttons2Layout.visibility = View.GONE
        it.view!!.buttonsLayout.visibility = View.VISIBLE
        it.view!!.secondaryButtonsLayout.visibility = View.GONE

        // The first button raises truco to the next level GameLogic picks; the secondary buttons
        // give the envido variants. Any other view gives null and sends nothing.
        val gameTrickChallenge: String? = if (v == it.view!!.findViewById<Button>(R.id.firstButton)) {
            GameLogic.getNextChallengeLevelFor(it.game, "truco")
        } else if (v == it.view!!.findViewById<Button>(R.id.firstSecondaryButton)) {
            "envido"
        } else if (v == it.view!!.findViewById<Button>(R.id.secondSecondaryButton)) {
            "real_envido"
        } else if (v == it.view!!.findViewById<Button>(R.id.thirdSecondaryButton)) {
            "falta_envido"
        } else {
            null
        }

        // Repeats part of canMove(): no pending request, open round and our turn, otherwise the
        // challenge is discarded. Unlike canMove(), an open challenge does not block it.
        val gameResponse = if (it.call == null && it.game?.openRound?.finishedAt == null && it.game?.turnUser?.id == User.currentUser?.id) {
            gameTrickChallenge
        } else {
            null
        }

        gameResponse?.let { challenge ->
            it.soundManager.playChallengeSound(challenge, true)
            it.doPlay("challenge", challenge)
        }
    }

    private fun secondaryButtonClicked(it: TableFragment, v: View) {
        it.view!!.buttonsLayout.visibility = View.VISIBLE
        it.view!!.buttons2Layout.visibility = View.GONE
        it.view!!.secondaryButtonsLayout.visibility = View.GONE

        it.view!!.firstButton.isEnabled = false
        it.view!!.secondButton.isEnabled = false
        it.view!!.thirdButton.isEnabled = false

        // Any view other than yesButton counts as a refusal.
        val accept = v == it.view!!.findViewById<Button>(R.id.yesButton)
        it.soundManager.playVoiceSound(if (accept) "quiero" else "noquiero", true)
        it.doPlay(if (accept) "accept" else "deny")
    }

    fun doPlay(action: String, value: String? = null) {
        // Refresh polls leave the countdown running; every other action stops it because the
        // player has acted.
        if (action != "refresh") {
            cancelTimer()
        }

        // The dealing dialog only appears when the round has already finished.
        if (action == "next" && game?.openRound?.finishedAt != null) {
            displayLoading(true, "Partida", "Repartiendo...", "")
        }

        // Fails with a NullPointerException when game or its id is null. seconds and the play key
        // travel with every action.
        call = retrofit.create(RestApi::class.java).play(
            game?.id!!, action, value, seconds, game?.playKey ?: ""
        )
        // Runs on a background thread, so UI work below goes through runOnUiThread.
        call?.process { response, throwable ->
            if (activity != null) {
                dialog?.dismissAllowingStateLoss()
            }

            // Cleared before any branch so canMove() and buttonClicked() accept input again, even
            // when the request failed.
            call = null

            // A transport error and a reply with ok false are handled alike: the dialog cannot be
            // dismissed and Reconectar repeats the same action and value.
            if (throwable != null || (response != null && !response.ok)) {
                // Offer to reconnect and repeat the failed play
                activity?.runOnUiThread {
                    showDialog(
                        "Se produjo una desconexión. Vuélvete a conectar para no perder la partida.",
                        customCallbackListener = object : AlertMessageDialog.NoticeDialogListener {
                            override fun onAccept(dialog: DialogFragment, valueId: String?) {
                                doPlay(action, value)
                            }

                            override fun onCancel(dialog: DialogFragment, valueId: String?) {}
                        },
                        cancelable = false,
                        positiveLabel = "Reconectar"
                    )
                }

                return@process
            }

            if (response?.game != null) {
                // A reply is dropped as stale when its playKey equals the current one or its
                // playCount is not above the current count. Example: current count 12, reply count
                // 12 or 11 is ignored, 13 is applied. Claims always pass so the server's verdict
                // replaces local state.
                if (
                    ((response.game?.playKey != null && this.game?.playKey != null && response.game?.playKey == this.game?.playKey) ||
                            (response.game?.playCount != null && this.game?.playCount != null && response.game?.playCount!! <= this.game?.playCount!!)
                            ) && action != "claim"
                ) {
                    // Ignore replies that are not newer than the current game, except for claims
                    return@process
                }

                //Set new game
                this.game = response.game

                activity?.runOnUiThread {

                    // A finished round without a winner or abandonment waits for the next deal.
                    // Against a person the table polls every 5 seconds; against a bot it asks for
                    // the next round after 3 seconds.
                    if (this.game?.userWon == null && this.game?.abandonedAt == null && this.game?.openRound?.finishedAt != null) {
                        if (this.game?.guestUser?.isBot() != true) {
                            displayLoading(true, "Partida", "Repartiendo...", "")
                            // checkNextRound posts itself again each time, so polling continues
                            // until it is removed from mainHandler.
                            mainHandler.postDelayed(checkNextRound, 5000)
                        } else {
                            Handler().postDelayed({
                                activity?.runOnUiThread {
                                    doPlay("next")
                                }
                            }, 3000)
                        }
                    } else {
                        // When the bot holds the turn, autoplay is requested after a random 2 to 7
                        // seconds, for example 4 gives 4000 ms.
                        if (this.game?.guestUser?.isBot() == true && this.game?.turnUser?.id == this.game?.guestUser?.id) {
                            Handler().postDelayed({
                                activity?.runOnUiThread {
                                    doPlay("autoplay")
                                }
                            }, (2..7).random() * 1000L)
                        }
                    }

                    updateGameUI()
                }
            }
        }
    }

}
