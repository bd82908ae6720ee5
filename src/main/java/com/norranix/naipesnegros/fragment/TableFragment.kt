package com.norranix.naipesnegros.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.adapter.MessageAdapter
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.iface.MediaPlayerInterface
import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.manager.SoundManager
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Message
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.Voice
import com.norranix.naipesnegros.model.response.GameResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.network.Simple
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import javax.inject.Inject
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import retrofit2.Retrofit

class TableFragment : Fragment(),
    LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener,
    BackableFragment {
    var game: Game? = null
    var dialog: DialogFragment? = null
    private var isPaused = false
    private var pendingDialog: PendingDialog? = null

    @Inject
    lateinit var retrofit: Retrofit
    var call: Simple<GameResponse>? = null
    private var sse: EventSource? = null
    private var lastEventId: String? = null
    private var gameToken: String? = null
    private var thirdCardInHand: String? = null
    private var secondCardInHand: String? = null
    private var firstCardInHand: String? = null
    private var textView: TextView? = null
    @Inject
    lateinit var gson: Gson
    private var messagesAdapter: MessageAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var anim: ObjectAnimator? = null
    private lateinit var mInterstitialAd: InterstitialAd
    @Inject
    lateinit var config: Config
    private var coinsDiscountedForGame = false
    lateinit var mainHandler: Handler

    private var timerRunning = false
    private var mediaPlayer: MediaPlayerInterface? = null
    private var voiceSet = false
    private val voicesOptions: ArrayList<Voice> = object : ArrayList<Voice>() {}
    private var currentVoice = -1
    private var messages: ArrayList<Message> = ArrayList()

    @Inject
    lateinit var soundManager: SoundManager

    @JvmField
    var seconds = 40
    /**
     * Each run takes one second off and schedules itself again after 1000 ms, but only while
     * timerRunning stays true.
     */
    private val updateTextTask: Runnable = object : Runnable {
        override fun run() {
            minusOneSecond()
            if (timerRunning) {
                mainHandler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * This polls with "refresh" every 5 seconds and always reposts itself, so it keeps running
     * until it is removed from mainHandler.
     */
    private val checkNextRound: Runnable = object : Runnable {
        override fun run() {
            doPlay("refresh")
            Log.d("GGR", "checkNextRound")
            mainHandler.postDelayed(this, 5000)
        }
    }
    private val listener: EventSourceListener = object : EventSourceListener() {
        private var isReady = false
        override fun onOpen(eventSource: EventSource, response: Response) {
            super.onOpen(eventSource, response)
            Log.d("GGR", "onOpen")
            // The ready request goes out only on the first open of this listener. Reconnects reuse
            // the same listener, so they do not announce readiness again.
            if (!isReady) {
                isReady = true
                call = retrofit.create(
                    RestApi::class.java
                ).ready(game?.id!!)
                // A null response keeps the game that was already held instead of clearing it.
                call?.process { gameResponse, _ ->
                    game = gameResponse?.game ?: game
                }
            }
        }

        // Closing triggers a fresh subscription to "game/<gameId>/<userId>". Each elvis return
        // aborts the reconnect if the token, game id or current user is missing.
        override fun onClosed(eventSource: EventSource) {
            super.onClosed(eventSource)
            Log.d("GGR", "onClosed")
            // A null context means the fragment is detached, so no reconnect is attempted.
            if (context != null) {
                subscribeToUpdates(
                    gameToken ?: return,
                    "game/" + (game?.id ?: return)
                            + "/" + (User.currentUser?.id ?: return),
                    lastEventId)
            }
        }

        override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
            super.onFailure(eventSource, t, response)
            Log.d("GGR", "onFailure")
            // Failures reconnect the same way as a normal close, resuming from the last event id.
            if (context != null) {
                subscribeToUpdates(
                    gameToken ?: return,
                    "game/" + (game?.id ?: return)
                            + "/" + (User.currentUser?.id ?: return), lastEventId)
            }
        }

        override fun onEvent(eventSource: EventSource, s: String?, type: String?, data: String) {
            super.onEvent(eventSource, s, type, data)
            // The last event id is kept so that a reconnect can pass it and resume the stream
            // after the last event seen.
            lastEventId = s
            Log.d("GGR", "onEvent: $type")
            if (type == "ready") {
                game = gson.fromJson(data, Game::class.java)
                discountCoins()
                activity?.runOnUiThread{
                    if (activity != null) {
                        dialog?.dismissAllowingStateLoss()
                    }
                    if (activity != null) {
                        activity?.runOnUiThread { updateGameUI() }
                    }
                    // The next round starts automatically after 3 seconds, but only when the game
                    // has no winner, is not abandoned, the open round is finished, and it is this
                    // user's turn.
                    if (game?.userWon  == null  && game?.abandonedAt == null && game?.openRound?.finishedAt != null && game?.turnUser?.id == User.currentUser?.id) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            doPlay("next")
                        }, 3000)
                    }
                }
            } else if (type == "chat") {
                val mRemoteMsg = gson.fromJson(data, Message::class.java)
                // Incoming chat lines are credited to the other player of the game.
                messages.add(Message(GameLogic.getOtherUser(game), mRemoteMsg.text))
                activity?.runOnUiThread {
                    messagesAdapter?.notifyDataSetChanged()
                    val chatVisibility =
                        requireView().findViewById<ConstraintLayout>(R.id.chatLayout)
                    if (chatVisibility != null) {
                        // The unread counter only grows while the chat panel is hidden. Its text
                        // is parsed as an integer, so "2" becomes "3".
                        if (chatVisibility.visibility == View.GONE) {
                            requireView().findViewById<TextView>(R.id.pendingMessagesTextView)
                                ?.let { massegesCount ->
                                    massegesCount.text =
                                        ((requireView().findViewById<TextView>(R.id.pendingMessagesTextView)?.text.toString()
                                            .toInt() + 1).toString())
                                }
                            requireView().findViewById<TextView>(R.id.pendingMessagesTextView)
                                ?.let { massegesCountVisible ->
                                    massegesCountVisible.visibility = View.VISIBLE
                                }
                        }
                    }
                }
            }
        }
    }
    private val onThirdButtonClicked = View.OnClickListener { }
    private val onSecondButtonClicked = View.OnClickListener { }
    private val onButtonClicked = View.OnClickListener { }
    private val onSecondaryButtonClicked = View.OnClickListener { }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (arguments != null) {
            game = TableFragmentArgs.fromBundle(requireArguments()).game
        }
        (activity?.applicationContext as App).appComponent.inject(this)
        // Sounds are released before loading, so nothing left from an earlier load stays in the
        // manager.
        soundManager.release()
        soundManager.loadSounds(requireContext())
        mainHandler = Handler(Looper.getMainLooper())
        mInterstitialAd = InterstitialAd(requireActivity())
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(p0: Int) {
                super.onAdFailedToLoad(p0)
                activity?.runOnUiThread { }
            }

            // Opening the interstitial pops this screen off the navigation back stack.
            override fun onAdOpened() {
                super.onAdOpened()
                activity?.runOnUiThread { backToPreviousScreen() }
            }

            override fun onAdClosed() {
                backToPreviousScreen()
            }
        }
        // The superclass receives null, so no saved fragment state is restored.
        // onSaveInstanceState also writes nothing.
        super.onCreate(null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement MediaPlayerInterface. Otherwise attaching fails at once
        // with ClassCastException.
        if (context !is MediaPlayerInterface) {
            throw ClassCastException("$context must implement MediaPlayerInterface")
        }
        mediaPlayer = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_table, container, false)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // A dialog deferred while the fragment was paused is shown once on resume and then
        // cleared.
        pendingDialog?.let {
            showDialog(it.description, it.title, it.cancellable, it.okButtonText, it.listener, it.autodismiss)
            pendingDialog = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
        mediaPlayer?.startGameMusic()
    }

    /**
     * Sounds, any open dialog and the countdown are torn down together with the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        soundManager.release()
        dialog?.dismissAllowingStateLoss()
        cancelTimer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    private fun backToPreviousScreen() {
        val navController = findNavController()
        navController.popBackStack()
    }

    private fun discountCoins() {
        // Coins are taken once per fragment at most. Single mode never pays, and the flag stops
        // repeated "ready" events from charging again. Games whose coins already changed or that
        // have a winner are also skipped.
        if (!(GameLogic.isSingleMode(requireContext()) || coinsDiscountedForGame)
            && game?.changedCoins == false
            && game?.userWon == null
        ) {
            Log.d("GGR", "Discounting coins")
            val discountAmount = config.gameSinglePlayerDeposit
            User.currentUser!!.discountCoins(discountAmount)
            coinsDiscountedForGame = true
        }
    }
}
