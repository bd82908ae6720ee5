package com.norranix.naipesnegros.fragment

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.manager.SoundManager
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.Voice
import com.google.android.gms.ads.InterstitialAd
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.sse.EventSources

class TableFragment : Fragment(), LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener, BackableFragment {
    private var game: Game? = null

    private lateinit var mInterstitialAd: InterstitialAd

    @Inject
    lateinit var soundManager: SoundManager

    private var voiceSet = false

    private val voicesOptions: ArrayList<Voice> = object : ArrayList<Voice>() {}

    var seconds = 40

    private val checkNextRound = object : Runnable {
        override
        /**
         * Control method for repeated timer events
         */
        fun run() {
            //refresh the game state
            doPlay("refresh")
            Log.d("GGR", "checkNextRound")
            //call again on the next interval
            mainHandler.postDelayed(this, 5000)
        }
    }

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        // If the ad is not loaded, the user goes straight back; otherwise the ad is shown first.
        val fragment = WeakReference(this).get() ?: return
        if (fragment.activity != null) {
            // The dialog is only dismissed while attached to an activity, and
            // dismissAllowingStateLoss avoids a crash after state has been saved.
            dialog.dismissAllowingStateLoss()
        }
        // Interstitial Ad

        if (fragment.mInterstitialAd.isLoaded) {
            fragment.mInterstitialAd.show()
        } else {
            fragment.backToPreviousScreen()
        }

    }

    /**
     * Subscribes to both the per-game topic and the shared game topic on one stream.
     */
    private fun subscribeToUpdates(accessToken: String, topic: String, lastEventId: String? = null
    ) {
        val hubTopic = "http://api.cardgame.example/" + topic
        val baseUrl = config.subscribeUrl().toHttpUrlOrNull()
        val urlBuilder = baseUrl?.newBuilder()
            ?.addQueryParameter("topic", hubTopic)
            ?.addQueryParameter("topic", "http://api.cardgame.example/game")

        val builtUrl = urlBuilder?.build()

        if (builtUrl != null) {
            val requestBuilder3 = Request.Builder()
                .url(builtUrl)
                .header("Authorization", "Bearer $accessToken")
            // Conditionally add the 'Last-Event-Id' header
            if (lastEventId != null) {
                requestBuilder3.addHeader("Last-Event-ID", lastEventId)
            }

            val request = requestBuilder3.build()
            // A read timeout of 0 disables it, so the long-lived event stream is not dropped while
            // idle.
            var client = OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.SECONDS)
                .build()

            val eventSources = EventSources.createFactory(client)
            val eventSource = eventSources.newEventSource(request, listener)
        }
    }

    internal fun updateGameUI(){
        requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.GONE

        // Voices are configured once per fragment instance; a voicesMode outside voicesOptions
        // throws, and a missing user falls back to option 0.
        if(!voiceSet) {
            soundManager.setupVoice(requireContext(),
                voicesOptions[GameLogic.getOtherUser(game)?.voicesMode ?: 0].gender, voicesOptions[GameLogic.getOtherUser(game)?.voicesMode ?: 0].index)

            soundManager.setupVoice(requireContext(),
                voicesOptions[User.CREATOR.currentUser?.voicesMode ?: 0].gender, voicesOptions[User.CREATOR.currentUser?.voicesMode ?: 0].index, true)
            voiceSet = true
        }

        // The deck image sits with the non-hand player, so the two deck views always swap
        // visibility.
        if (userIsHand()) {
            //the deck is shown on the opponent's side
            val otroCard = requireView().findViewById<ImageView>(R.id.cardsDeckImageView)
            otroCard?.visibility = View.GONE

            val miCard= requireView().findViewById<ImageView>(R.id.cardsDeckOpponentImageView)
            miCard?.visibility = View.VISIBLE
        } else { //user is opponent
            //the deck is shown on the user's side
            val otroCard = requireView().findViewById<ImageView>(R.id.cardsDeckImageView)
            otroCard?.visibility = View.VISIBLE

            val miCard= requireView().findViewById<ImageView>(R.id.cardsDeckOpponentImageView)
            miCard?.visibility = View.GONE
        }

        // Any gender value other than "m" shows the F hand images.
        if (User.CREATOR.currentUser?.gender == "m") {
            requireView().findViewById<ImageView>(R.id.handFrontMImageView)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.handBackMImageView)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.handFrontFImageView)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.handBackFImageView)?.visibility = View.GONE


        } else {
            requireView().findViewById<ImageView>(R.id.handFrontMImageView)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.handBackMImageView)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.handFrontFImageView)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.handBackFImageView)?.visibility = View.VISIBLE

        }

        displayCardsState()

        //Map to list of the cards the opponent has played
        var opponentUserCards =
            game?.openRound?.tricks?.map { trick -> if (userIsHand()) trick.otherUserCardPlayed else trick.
            handUserCardPlayed }
        //Calculates the opponent card to display
        val numero = opponentUserCards?.filterNotNull()?.size
        var handId = R.drawable.opponent_3cards
        when (numero) {
            1 -> handId = R.drawable.opponent_2cards
            2 -> handId = R.drawable.opponent_1cards
            3 -> handId = R.drawable.opponent_0cards
        }
        val opponent = requireView().findViewById<ImageView>(R.id.opponentImageView)
        opponent?.setImageDrawable(ContextCompat.getDrawable(requireContext(), handId))

        //Game outcome
        if (game?.userWon != null) {
            displayWinner()
        } else if (game?.abandonedAt != null) {
            displayAbandoned()
        } else if (game?.openRound?.userQuit != null) {
            displayQuit()
        }
        displayChallenge()

        val marcador1 = game?.hostScore ?: 0
        val marcador2 = game?.guestScore ?: 0
        if(game?.alternateMode == true){
            requireView().findViewById<ImageView>(R.id.papyre)?.
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.papyre_alt,null))

        }
        setScore(marcador1)
        setScore(marcador2,true)

        // The opponent's server-side countdown minus the local budget; e.g. 45 remaining - 40 = 5,
        // which is below 8 and is dropped, while 52 - 40 = 12 shortens the new countdown to 28
        // seconds.
        var secondsTimer = ((game?.secondsRemaining ?: 40L) - seconds)
        // Time already lost only counts against a human guest
        if (secondsTimer in 8L..40L) {
            val guestUser = game?.guestUser
            if (guestUser == null || guestUser.isBot)
                secondsTimer = 0
        } else {
            secondsTimer = 0
        }
        // only on my turn the lost time is taken off the timer
        if (game?.turnUser?.id != User.CREATOR.currentUser?.id) {
            secondsTimer = 0
        }


        startTimer(40 - secondsTimer)
        // The warning toast only appears when time was actually taken off, which after the checks
        // above means a human guest on the user's own turn.
        if (secondsTimer > 0) {

            val text = "¡Cuidado! Tu conexión es inestable"
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(requireActivity(), text, duration)
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
            toast.show()
        }

    }


    /**
     * Starts the timer at the given starting seconds
     *
     * @param secondsLeftAtStart The seconds the countdown starts from
     */
    private fun startTimer(secondsLeftAtStart: Long = 40L) {

        // The countdown only runs while the round, the game and the abandonment are all still
        // open; otherwise it is cancelled.
        if (game?.openRound?.finishedAt == null && game?.userWon == null && game?.abandonedAt == null) {
            // Polling stops while a live countdown runs; the first argument tells animateTimer
            // whether it is the opponent's turn.
            mainHandler.removeCallbacks(checkNextRound)
            animateTimer(
                game?.turnUser?.id != User.CREATOR.currentUser?.id, true, secondsLeftAtStart
            )
        } else {
            cancelTimer()
        }
    }




    /**
     * Claims the game: on the user's own turn it ends locally, otherwise the server is asked
     */
    internal fun claimGame() {
        val isMyTurn = game?.turnUser?.id == User.CREATOR.currentUser?.id
        // The round is marked finished before either branch, so startTimer will cancel the timer
        // instead of restarting it.
        game?.openRound?.finishedAt = Date()
        if (isMyTurn) {
            //The game is abandoned; the opponent wins unless it is round zero
            game?.turnUser = GameLogic.getOtherUser(game)!!
            game?.abandonedAt = Date()
            // In round zero the game is abandoned with no winner, so displayAbandoned shows the
            // interruption notice instead of a result.
            if (game?.openRound?.roundNumber != 0)
                game?.userWon = GameLogic.getOtherUser(game)!!
            updateGameUI()
        } else {
            // When it is the opponent's turn, the server decides the claim through the "claim"
            // play.
            doPlay("claim")
        }
    }

    private fun displayAbandoned() {
        // An abandoned game that already has a winner is reported as a result rather than as an
        // interruption.
        if (game?.userWon != null)
            displayWinner()
        else
            showDialog(
                "La partida ha sido interrumpida porque uno de los " +
                        "participantes se demoró mucho en jugar, o sufrió una desconexión."
            )
    }

    /**
     * Displays the game result, with 6 seconds delay
     */
    private fun displayWinner() {
        // The 6000 ms delay lets the last play be seen before the result dialog covers the table.
        Handler(Looper.getMainLooper()).postDelayed({
            val integer =  User.CREATOR.currentUser?.id
            val id = game?.hostUser?.id
            val tournament = if (integer == id)
                game?.hostTournament
            else
                game?.guestTournament
            //Prize coins
            val result = if (tournament?.isWinner == true && (tournament
                    .stake?: 0) > 0
            ) (tournament?.stake ?: 0) else (game?.stake
                ?: 0) * 2
            val charSequence = if (result > 0)
                " Ganaste las monedas del premio."
            else ""

            val msg = "Eres el ganador de la partida"
            val ganador = if (tournament?.isWinner == true
            ) "Eres el ganador del torneo." else msg

            val mensaje = if (game?.userWon?.id !=  User.CREATOR.currentUser?.id)
                (if (game?.abandonedAt != null) "¡Perdiste! Sufriste una desconexión o abandonaste. Tu oponente ganó la partida."
            else "¡Perdiste!" + " Tu oponente ganó la partida.")
        else {
          val victoria = ((if (game?.abandonedAt != null) {
                ("¡Victoria! " + "Tu oponente sufrió una desconexión o abandonó. " + ganador)
          }
            else "¡Victoria! " + ganador + " " + charSequence))
                // The coin balance from the game payload replaces the local balance, and only on
                // the winning branch, so a loss leaves the local count untouched.
                if (GameLogic.getGuestUser(game)?.id == User.CREATOR.currentUser?.id  ) {
                    User.CREATOR.currentUser?.coins = game?.guestUser?.coins ?: 0
                } else  {
                    User.CREATOR.currentUser?.coins = game?.hostUser?.coins ?: 0
                }
                victoria
            }
                showDialog(mensaje)

        }, 6000)
    }

}
