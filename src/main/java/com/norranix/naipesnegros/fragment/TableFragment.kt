/*
 * Runs one online two-player card game table. It takes the Game from the navigation arguments and
 * asks the server to start it. It then subscribes to a server-sent event stream: "ready" events
 * replace the whole game and redraw the screen, and "chat" events feed the message list. Every
 * player action (dragging a card, challenge buttons, accepting or denying, quitting, claiming)
 * goes through doPlay, which posts to RestApi.play and adopts the reply only when it is newer than
 * the current game. updateGameUI is the single redraw path that lays out cards, challenges, scores
 * and the turn countdown. The fields shared by all of these are `game`, `call` (a request in
 * flight), `seconds` (the countdown) and `dialog` (the one dialog on screen).
 */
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
import android.content.res.ColorStateList
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.norranix.naipesnegros.extension.CustomTouchListener
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.random.Random
import android.animation.Animator
import android.view.KeyEvent
import android.view.animation.LinearInterpolator
import com.norranix.naipesnegros.dialog.ConfirmMessageDialog
import com.norranix.naipesnegros.extension.px
import com.norranix.naipesnegros.extension.showAllowingStateLoss
import com.norranix.naipesnegros.model.Challenge
import com.norranix.naipesnegros.utils.InputUtils
import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout
import android.view.Gravity
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.sse.EventSources
import com.norranix.naipesnegros.model.Trick
import kotlinx.android.synthetic.main.fragment_table.view.*
import com.norranix.naipesnegros.model.CardValues
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.Drawable
import com.norranix.naipesnegros.event.CoinsUpdate
import com.norranix.naipesnegros.model.response.RestResponse
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * Implements the loading and alert dialog listeners, so it is the default target for their
 * buttons, and BackableFragment, so back presses can be forwarded to onBackPressed.
 */
class TableFragment : Fragment(),
    LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener,
    BackableFragment {
    /**
     * Current snapshot of the game. It is replaced wholesale by each "ready" event and by each
     * newer doPlay reply, and changed in place by playCard and claimGame. When it stays null,
     * setupUI falls through to backToPreviousScreen.
     */
    var game: Game? = null
    /**
     * The one dialog shown at a time. Every show/display method dismisses the previous dialog
     * before storing the new one, and network replies dismiss whatever it holds.
     */
    var dialog: DialogFragment? = null
    /**
     * True between onPause and onResume. While it is set, showDialog stores its arguments in
     * pendingDialog instead of committing a fragment transaction.
     */
    private var isPaused = false
    /**
     * Holds at most one deferred dialog. A second showDialog during the same pause overwrites the
     * first, and onResume shows it and clears the field.
     */
    private var pendingDialog: PendingDialog? = null

    @Inject
    lateinit var retrofit: Retrofit
    /**
     * Request currently in flight (start, ready or play). While it is non-null, canMove and
     * buttonClicked refuse player input. Each process callback resets it to null before handling
     * the reply.
     */
    var call: Simple<GameResponse>? = null
    /**
     * Live event stream. Each subscribeToUpdates overwrites it, and onDestroyView cancels it.
     */
    private var sse: EventSource? = null
    /**
     * Id of the last event received. A reconnect sends it as Last-Event-ID so the stream resumes
     * after that event.
     */
    private var lastEventId: String? = null
    /**
     * Bearer token returned by startGame. Every subscription needs it, and while it is null
     * onClosed and onFailure do not reconnect.
     */
    private var gameToken: String? = null
    /**
     * Card codes of the three hand slots, set by displayCardsState. playCard maps the touched
     * button to one of them, and the codes also form the drawable names of the card images.
     */
    private var thirdCardInHand: String? = null
    private var secondCardInHand: String? = null
    private var firstCardInHand: String? = null
    /**
     * Either the user's or the opponent's timer label, chosen by the latest animateTimer call.
     * minusOneSecond writes to whichever was picked last.
     */
    private var countdownTextView: TextView? = null
    @Inject
    lateinit var gson: Gson
    private var messagesAdapter: MessageAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Animation that slides the active time bar. cancelTimer cancels it before a new one is
     * created.
     */
    private var anim: ObjectAnimator? = null
    private lateinit var mInterstitialAd: InterstitialAd
    @Inject
    lateinit var config: Config
    /**
     * Makes discountCoins charge the stake only once per fragment instance, even though every
     * "ready" event calls it.
     */
    private var coinsDiscountedForGame = false
    /**
     * Main-thread handler created in onCreate. It runs both the countdown tick and the next-round
     * poll, so either can be stopped with removeCallbacks.
     */
    lateinit var mainHandler: Handler

    /**
     * Keeps updateTextTask reposting itself. cancelTimer clears it.
     */
    private var timerRunning = false
    private var mediaPlayer: MediaPlayerInterface? = null
    /**
     * Voices are set up on the first updateGameUI only.
     */
    private var voiceSet = false
    /**
     * Indexed by each player's voicesMode in updateGameUI. Index 0 is used when the mode is null.
     */
    private val voicesOptions: ArrayList<Voice> = TableFragmentVoicesOptions()
    private var currentVoice = -1
    /**
     * Shared list backing MessageAdapter. Messages the user sends are added with a null user, and
     * received ones with the opponent as user.
     */
    private var messages: ArrayList<Message> = ArrayList()

    @Inject
    lateinit var soundManager: SoundManager

    /**
     * Seconds left in the current turn, reset by animateTimer and decremented by minusOneSecond.
     * It is also sent with each play request, and onClaimOrReportClick claims the game at 0 and
     * reports otherwise.
     */
    @JvmField
    var seconds = 40
    /**
     * Countdown tick: every second it calls minusOneSecond and reposts itself while timerRunning.
     * Removing the callback and clearing the flag are both needed to stop it.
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
     * Polls the server with a "refresh" play every 5 s after a round against a human has finished.
     * It reposts itself on every run, so only removeCallbacks in startTimer or onDestroyView stops
     * it.
     */
    private val checkNextRound: Runnable = object : Runnable {
        override fun run() {
            doPlay("refresh")
            Log.d("GGR", "checkNextRound")
            mainHandler.postDelayed(this, 5000)
        }
    }
    /**
     * Handles the game's event stream. Only the "ready" and "chat" event types are acted on, and
     * UI work is posted with runOnUiThread.
     */
    private val listener: EventSourceListener = object : EventSourceListener() {
        // The same listener object is reused on every reconnect, so this flag limits the ready
        // request to the first successful open.
        private var isReady = false
        override fun onOpen(eventSource: EventSource, response: Response) {
            super.onOpen(eventSource, response)
            Log.d("GGR", "onOpen")
            if (!isReady) {
                isReady = true
                // Tells the server this client is listening. The reply goes to
                // TableFragmentOpenListener, and the request is kept in `call` so player input
                // stays blocked until it returns.
                call = retrofit.create(
                    RestApi::class.java
                ).ready(game?.id!!)
                call?.process(TableFragmentOpenListener(this@TableFragment))
            }
        }

        override fun onClosed(eventSource: EventSource) {
            super.onClosed(eventSource)
            Log.d("GGR", "onClosed")
            // Without a view the table is closed or left, so no reconnect is attempted.
            if (view != null) {
                // Reopens the stream with the stored token and lastEventId. Each `?: return`
                // leaves the callback when the token, game id or user id is missing. Game 12 and
                // user 7, for example, give the topic game/12/7.
                subscribeToUpdates(
                    gameToken ?: return,
                    "game/" + (game?.id ?: return)
                            + "/" + (User.currentUser?.id ?: return),
                    lastEventId)
            }
        }

        // Same reconnect as onClosed, so a dropped connection resumes after the last event
        // received.
        override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
            super.onFailure(eventSource, t, response)
            Log.d("GGR", "onFailure")
            if (view != null) {
                subscribeToUpdates(
                    gameToken ?: return,
                    "game/" + (game?.id ?: return)
                            + "/" + (User.currentUser?.id ?: return), lastEventId)
            }
        }

        override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
            super.onEvent(eventSource, id, type, data)
            // Stored before the type check, so events of any type move the resume point forward.
            lastEventId = id
            Log.d("GGR", "onEvent: $type")
            if (type == "ready") {
                // A ready event carries the full game as JSON and replaces `game` before the UI
                // thread runs.
                game = gson.fromJson(data, Game::class.java)
                // Charges the stake on the first ready event only; see coinsDiscountedForGame.
                discountCoins()
                activity?.runOnUiThread{
                    // A table left before the event is handled has no view to update.
                    if (view == null) return@runOnUiThread
                    if (activity != null) {
                        // Closes the waiting dialog that setupUI opened with displayLoading.
                        dialog?.dismissAllowingStateLoss()
                    }
                    if (activity != null) {
                        activity?.runOnUiThread { updateGameUI() }
                    }
                    // When a round is over and the game goes on, the client whose turn it is
                    // requests the next deal after 3 s. The other client only waits for the
                    // resulting event.
                    if (game?.userWon  == null  && game?.abandonedAt == null && game?.openRound?.finishedAt != null && game?.turnUser?.id == User.currentUser?.id) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            doPlay("next")
                        }, 3000)
                    }
                }
            } else if (type == "chat") {
                // Only the text of the payload is used. The message is always attributed to the
                // opponent.
                val remoteMessage = gson.fromJson(data, Message::class.java)
                // Appended to the shared list; the adapter is told on the UI thread below.
                messages.add(Message(GameLogic.getOtherUser(game), remoteMessage.text))
                activity?.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    messagesAdapter?.notifyDataSetChanged()
                    val chatLayout =
                        requireView().findViewById<ConstraintLayout>(R.id.chatLayout)
                    if (chatLayout != null) {
                        // Unread messages are counted only while the chat panel is hidden. The
                        // badge text is parsed with toInt, so it must stay numeric;
                        // onOpenChatClick resets it to "0".
                        if (chatLayout.visibility == View.GONE) {
                            requireView().findViewById<TextView>(R.id.pendingMessagesTextView)
                                ?.let { messagesCount ->
                                    messagesCount.text =
                                        ((requireView().findViewById<TextView>(R.id.pendingMessagesTextView)?.text.toString()
                                            .toInt() + 1).toString())
                                }
                            requireView().findViewById<TextView>(R.id.pendingMessagesTextView)
                                ?.let { messagesCount ->
                                    messagesCount.visibility = View.VISIBLE
                                }
                        }
                    }
                }
            }
        }
    }
    /**
     * Click listeners are kept as fields, so setupUI can attach one instance to several buttons.
     */
    private val onThirdButtonClicked = View.OnClickListener { thirdButtonClicked(it) }
    private val onSecondButtonClicked = View.OnClickListener { secondButtonClicked(it) }
    private val onButtonClicked = View.OnClickListener { buttonClicked(it) }
    private val onSecondaryButtonClicked = View.OnClickListener { secondaryButtonClicked(it) }

    /**
     * Order matters here: the game is read from the arguments and the dependencies are injected
     * before soundManager, mainHandler and the interstitial are used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (arguments != null) {
            game = TableFragmentArgs.fromBundle(requireArguments()).game
        }
        (activity?.applicationContext as App).appComponent.inject(this)
        // Releases any sounds still loaded before loading them again for this table.
        soundManager.release()
        soundManager.loadSounds(requireContext())
        mainHandler = Handler(Looper.getMainLooper())
        mInterstitialAd = InterstitialAd(requireActivity())
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Preloads the interstitial, so isLoaded can already be true when the game ends.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Every path that leaves the table checks isLoaded and shows the ad first. Opening the ad
        // then triggers the navigation itself.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
            }

            // Opening the interstitial leaves the table.
            override fun onAdOpened() {
                super.onAdOpened()
                activity?.runOnUiThread { backToPreviousScreen() }
            }
        }
        super.onCreate(null)
    }

    /**
     * The host activity must implement MediaPlayerInterface. Otherwise attaching fails at once
     * with ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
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

    /**
     * Shows the dialog that was deferred while paused, then drops it.
     */
    override fun onResume() {
        super.onResume()
        isPaused = false
        pendingDialog?.let {
            showDialog(it.description, it.title, it.cancellable, it.okButtonText, it.listener, it.autodismiss)
            pendingDialog = null
        }
    }

    /**
     * setupUI relies on requireView, so it runs only once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
        mediaPlayer?.startGameMusic()
    }

    /**
     * Sounds, the event stream, any open dialog and the countdown are torn down together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sse?.cancel()
        mainHandler.removeCallbacks(checkNextRound)
        soundManager.release()
        dialog?.dismissAllowingStateLoss()
        cancelTimer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }


    /**
     * Fills the fixed parts of the table, starts the game on the server and wires every control.
     * When the game, its id or the current user's id is missing, it skips all of this and leaves
     * through backToPreviousScreen.
     */
    private fun setupUI(view: View) {
        val adRequest = AdRequest.Builder().build()
        requireView().findViewById<AdView>(R.id.adView)?.loadAd(adRequest)
        if (game != null) {
            val currentUser = User.currentUser
            if (game?.id != null && currentUser?.id != null) {
                requireView().findViewById<TextView>(R.id.gameIdTextView)?.let {
                    it.text = game?.id.toString()
                }

                // Pick one of the ten table designs at random
                val tableNumber = (IntRange(1, 10).random(Random))
                // Drawables are looked up by name, so mesaN_bg, mesaN and mesaN_patas must exist
                // for every N from 1 to 10. A roll of 4, for example, loads mesa4_bg, mesa4 and
                // mesa4_patas.
                requireView().findViewById<ImageView>(R.id.backgroundImageView)?.setImageDrawable(
                    getDrawableByName("mesa${tableNumber}_bg"))
                requireView().findViewById<ImageView>(R.id.tableImageView)?.setImageDrawable(
                    getDrawableByName("mesa${tableNumber}"))
                requireView().findViewById<ImageView>(R.id.tableFeetImageView)?.setImageDrawable(
                    getDrawableByName("mesa${tableNumber}_patas"))

                // Both score images are tinted black. setScore later only swaps their drawables.
                ImageViewCompat.setImageTintList(
                    requireView().findViewById(R.id.userScoreImageView),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            android.R.color.black
                        )
                    )
                )
                ImageViewCompat.setImageTintList(
                    requireView().findViewById(R.id.otherUserScoreImageView),
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            requireContext(),
                            android.R.color.black
                        )
                    )
                )

                // Shows the waiting dialog. The first "ready" event dismisses it.
                displayLoading()

                requireView().findViewById<TextView>(R.id.userProfileNameTextView)?.let {
                    it.text = GameLogic.getOtherUser(game)?.username
                }

                if (GameLogic.getOtherUser(game)?.profilePicture != null) {
                    Glide.with(requireContext()).load(
                        config.imagesUrl() + GameLogic.getOtherUser(game)?.profilePicture
                    ).into(requireView().findViewById<CircleImageView>(R.id.avatarImageView))
                    // The large avatar drops "/media/cache/image_thumbnail" from the picture path.
                    // For example, "/media/cache/image_thumbnail/a.png" becomes "/a.png".
                    Glide.with(requireContext())
                        .load(config.imagesUrl() + GameLogic.getOtherUser(game)?.profilePicture?.replace("/media/cache/image_thumbnail",
                            ""
                        ))
                        .into(requireView().findViewById<ImageView>(R.id.avatarBigImageView))
                    requireView().findViewById<CircleImageView>(R.id.avatarImageView)
                        .setOnClickListener {
                            requireView().findViewById<RelativeLayout>(R.id.avatarBigLayout)
                                .visibility = View.VISIBLE
                        }
                    requireView().findViewById<RelativeLayout>(R.id.avatarBigLayout)
                        .setOnClickListener {
                            requireView().findViewById<RelativeLayout>(R.id.avatarBigLayout)
                                .visibility = View.GONE
                        }
                }
                if (User.currentUser?.profilePicture != null) {
                    Glide.with(requireContext())
                        .load(config.imagesUrl() + User.currentUser?.profilePicture)
                        .into(requireView().findViewById<CircleImageView>(R.id.avatarUserImageView))
                }
                layoutManager =
                    LinearLayoutManager(activity).apply { stackFromEnd = true }
                requireView().findViewById<RecyclerView>(R.id.messagesRecyclerView)?.layoutManager =
                    layoutManager
                messagesAdapter = MessageAdapter(
                    messages, requireActivity(), config.imagesUrl()
                )
                requireView().findViewById<RecyclerView>(R.id.messagesRecyclerView)?.adapter =
                    messagesAdapter
                requireView().findViewById<TextView>(R.id.chatTitleTextView)?.let {
                    it.text =
                        "Conversación con ${GameLogic.getOtherUser(game)?.username}"
                }

                // Chat is hidden when either player has chatEnabled set to false. Its handlers are
                // wired only when neither has.
                if (User.currentUser?.chatEnabled == false || GameLogic.getOtherUser(game)?.chatEnabled == false) {
                    requireView().findViewById<Button>(R.id.chatButton)?.visibility = View.GONE
                } else {
                    requireView().findViewById<ImageButton>(R.id.closeChatButton)
                        ?.setOnClickListener(::onCloseChatClick)
                    requireView().findViewById<ImageButton>(R.id.sendButton)?.setOnClickListener(::onSendMessageClick)
                    requireView().findViewById<Button>(R.id.chatButton)?.setOnClickListener(::onOpenChatClick)
                    requireView().findViewById<EditText>(R.id.chatMessageEditText)
                        ?.setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                sendMessage()
                                return@setOnEditorActionListener true
                            }
                            false
                        }
                }
                requireView().findViewById<Button>(R.id.exitButton)?.setOnClickListener {
                    requireView().findViewById<RelativeLayout>(R.id.quitLayout).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<Button>(R.id.claimButton)?.setOnClickListener(::onClaimOrReportClick)
                requireView().findViewById<Button>(R.id.dismissReportButton)?.setOnClickListener(::onDismissReportClick)

                // Starts the game on the server. The request is also stored in the field so
                // canMove and onDialogPositiveClick can see or cancel it.
                val call = retrofit.create(
                    RestApi::class.java
                ).startGame(
                    game?.id!!
                )
                this@TableFragment.call = call
                call?.process { response: GameResponse?, error: Throwable? ->
                    this@TableFragment.call = null
                    // Success means no error and no reply that says ok is false. A reply that has
                    // no token still ends in an error dialog handled by
                    // TableFragmentReportListener.
                    if (error == null && !(response != null && !response.ok)) {
                        gameToken = response?.token
                        if (gameToken != null) {
                            // Subscribes to this user's game topic, for example game/12/7 for game
                            // 12 and user 7.
                            subscribeToUpdates(
                                gameToken!!, "game/" + game?.id!! + "/" + User.currentUser?.id
                            )
                        } else {
                            activity?.runOnUiThread {
                                showDialog(
                                    "Se produjo un error al conectarte con el rival.",
                                    listener = TableFragmentReportListener(this@TableFragment)
                                )
                            }
                        }
                    } else {
                        activity?.runOnUiThread {
                            // Start failures use their own listener,
                            // TableFragmentStartFailedListener.
                            showDialog(
                                "Se produjo un error al conectarte con el rival.",
                                listener = TableFragmentStartFailedListener(this@TableFragment)
                            )
                        }
                    }
                }

                // Each hand card can be dragged onto dropAreaView. A drop calls playCard, and the
                // canMove lambda decides whether the drag may start.
                requireView().findViewById<ImageButton>(R.id.firstCardImageButton)
                    ?.setOnTouchListener(
                        CustomTouchListener(
                            requireActivity(),
                            requireView().findViewById(R.id.dropAreaView),
                            this@TableFragment::playCard
                        ) { canMove() })
                requireView().findViewById<ImageButton>(R.id.secondCardImageButton)
                    ?.setOnTouchListener(
                        CustomTouchListener(
                            requireActivity(),
                            requireView().findViewById(R.id.dropAreaView),
                            this@TableFragment::playCard,
                            this@TableFragment::canMove
                        )
                    )
                requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)
                    ?.setOnTouchListener(
                        CustomTouchListener(
                            requireActivity(),
                            requireView().findViewById(R.id.dropAreaView),
                            this@TableFragment::playCard,
                            this@TableFragment::canMove
                        )
                    )

                // The primary and secondary rows share onButtonClicked. It decides what to do from
                // which button was pressed.
                requireView().findViewById<Button>(R.id.firstButton)
                    ?.setOnClickListener(onButtonClicked)
                requireView().findViewById<Button>(R.id.secondButton)
                    ?.setOnClickListener(onSecondButtonClicked)
                requireView().findViewById<Button>(R.id.thirdButton)
                    ?.setOnClickListener(onThirdButtonClicked)

                // The three secondary buttons map to envido, real_envido and falta_envido inside
                // buttonClicked.
                requireView().findViewById<Button>(R.id.firstSecondaryButton)
                    ?.setOnClickListener(onButtonClicked)
                requireView().findViewById<Button>(R.id.secondSecondaryButton)
                    ?.setOnClickListener(onButtonClicked)
                requireView().findViewById<Button>(R.id.thirdSecondaryButton)
                    ?.setOnClickListener(onButtonClicked)

                // Returns from the counter-challenge choices to the main row and hides the envido
                // panel.
                requireView().findViewById<Button>(R.id.backFromSecondaryButton)
                    .setOnClickListener {
                        requireView().findViewById<LinearLayout>(R.id.buttonsLayout).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.secondaryButtonsLayout).visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.envidoLayout).visibility =
                            View.GONE
                    }
                // Yes and no reply to an open challenge; secondaryButtonClicked tells them apart
                // by view.
                requireView().findViewById<Button>(R.id.yesButton)
                    ?.setOnClickListener(onSecondaryButtonClicked)
                requireView().findViewById<Button>(R.id.noButton)
                    ?.setOnClickListener(onSecondaryButtonClicked)

                requireView().findViewById<Button>(R.id.yesQuitButton)?.setOnClickListener {
                    backToPreviousScreen()
                }
                requireView().findViewById<Button>(R.id.noQuitButton).setOnClickListener {
                    requireView().findViewById<RelativeLayout>(R.id.quitLayout).visibility =
                        View.GONE
                }
                // Everything is wired; skip the fallback exit below.
                return
            }
        }
        // Reached only when the game or one of the ids is missing.
        backToPreviousScreen()
    }

    // Click and editor handlers wired up in setupUI()

    private fun onCloseChatClick(view: View) {
        requireView().findViewById<ConstraintLayout?>(R.id.chatLayout)?.visibility = View.GONE
        InputUtils.hideKeyboard(requireActivity())
    }

    private fun onSendMessageClick(view: View) {
        sendMessage()
    }

    private fun onOpenChatClick(view: View) {
        // Jumps to the newest message before showing the panel.
        requireView().findViewById<RecyclerView?>(R.id.messagesRecyclerView)?.scrollToPosition(messages.size - 1)
        requireView().findViewById<ConstraintLayout?>(R.id.chatLayout)?.visibility = View.VISIBLE
        // Opening the chat counts all messages as read and hides the badge.
        requireView().findViewById<TextView?>(R.id.pendingMessagesTextView)?.text = "0"
        requireView().findViewById<TextView?>(R.id.pendingMessagesTextView)?.visibility = View.GONE
    }

    private fun onMessageEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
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
                override fun onConfirmDialogPositiveClick(dialog: DialogFragment) {
                    dialog.dismissAllowingStateLoss()
                    backToPreviousScreen()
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
        requireView().findViewById<LinearLayout>(R.id.secondaryButtonsLayout).visibility = View.GONE
    }

    /**
     * The claim/report row is shown by minusOneSecond only after the opponent's time ran out. With
     * `seconds` at 0 the game is claimed, otherwise sendReport runs.
     */
    private fun onClaimOrReportClick(view: View) {
        requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.GONE
        if (seconds <= 0) {
            claimGame()
        } else {
            sendReport()
        }
    }

    private fun onDismissReportClick(view: View) {
        requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.GONE
    }

    /**
     * Stops the tick loop and the bar animation and hides both players' timer views. Resetting
     * translationX to 0 makes the next animation start from a full bar.
     */
    private fun cancelTimer() {
        timerRunning = false
        mainHandler.removeCallbacks(updateTextTask)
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

    /**
     * While more than 10 seconds remain, the label shows the seconds beyond the last ten: 25 left
     * shows 15. The last ten seconds are shown as they are, with a warning dialog once at exactly
     * 10.
     */
    fun minusOneSecond() {
        if (seconds > 0) {
            seconds--
            if (seconds > 10) {
                countdownTextView?.text = "${seconds - 10}"
            } else {
                countdownTextView?.text = "$seconds"
                if (seconds == 10) {
                    // cancellable is false, so the 3 s auto-dismiss only closes this dialog and
                    // does not leave the table.
                    showDialog(
                        "${if(game?.turnUser?.id == User.currentUser?.id) "Te quedan" else "A tu oponente le quedan"} 10 segundos restantes para jugar.",
                        "Partida",
                        false
                    )
                }
            }
            // Every fifth second of the opponent's turn, the server is polled alongside the event
            // stream. A "refresh" does not cancel the timer in doPlay.
            if (seconds % 5 == 0 && game?.turnUser?.id != User.currentUser?.id) {
                doPlay("refresh")
            }
        } else {
            // At zero the countdown stops. If the opponent was the one playing, the claim/report
            // row appears.
            cancelTimer()
            if (User.currentUser?.id != game?.turnUser?.id) {
                requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Picks the opponent's or the user's time bar, label and masks. With reset, it sets `seconds`
     * from secondsLeftAtStart and shows those views. It then slides the bar by (-79F).px over 30 s
     * at constant speed and starts the one-second tick.
     */
    private fun animateTimer(opponent: Boolean = true, reset: Boolean = false, secondsLeftAtStart: Long = 40L) {
        val timeBar = if (opponent)
            requireView().findViewById<ImageView>(R.id.timeBarOpponentImageView)
        else
            requireView().findViewById<ImageView>(R.id.timeBarImageView)
        countdownTextView = if (opponent)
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
            // cancelTimer runs after `seconds` is set, and it hides both bars. The views for the
            // chosen side are made visible again right after.
            seconds = secondsLeftAtStart.toInt()
            cancelTimer()
            // Same offset-by-ten label as minusOneSecond: a start of 40 shows 30.
            countdownTextView?.text = "${seconds - 10}"
            timeBar?.visibility = View.VISIBLE
            countdownTextView?.visibility = View.VISIBLE
            maskBar?.visibility = View.VISIBLE
            maskFrameLayout?.visibility = View.VISIBLE
        }

        anim = ObjectAnimator.ofFloat(timeBar!!, "translationX", (-79F).px).apply {
            duration = 30000 // in milliseconds
            interpolator = LinearInterpolator()

            addListener(TableFragmentAnimateTimerListener())
        }

        anim?.start()
        timerRunning = true
        mainHandler.postDelayed(updateTextTask, 1000L)
    }

    /**
     * Button callback carrying a cancellable flag. When it is set, the pending request is
     * cancelled and the table is left, through the interstitial when loaded or directly otherwise.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        if (activity != null) {
            dialog.dismissAllowingStateLoss()
        }
        if (cancellable) {
            call?.cancel()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                backToPreviousScreen()
            }
        }
    }

    /**
     * Replaces any dialog on screen with a LoadingDialog. An empty okButtonText is passed for the
     * dealing dialog in doPlay.
     */
    private fun displayLoading(
        big: Boolean = false,
        title: String = "Partida",
        text: String = "Esperando a que tu oponente esté listo...",
        okButtonText: String = "Cancelar",
        delayCancel: Boolean = false
    ) {
        if (activity != null) {
            dialog?.dismissAllowingStateLoss()
        }
        dialog = LoadingDialog(this, title, text, okButtonText, big, delayCancel)
        dialog?.showAllowingStateLoss(activity?.supportFragmentManager, "LoadingDialog")
    }

    /**
     * Shows an alert, or defers it while paused. Without a listener, this fragment handles the OK
     * button, which leaves the table. With autodismiss, after 3 s it dismisses whatever `dialog`
     * then holds, and if cancellable it also leaves the table. A bare showDialog("...") therefore
     * exits after 3 s.
     */
    internal fun showDialog(
        description: String,
        title: String = "Partida",
        cancellable: Boolean = true,
        okButtonText: String = "Aceptar",
        listener: AlertMessageDialog.NoticeDialogListener? = null,
        autodismiss: Boolean = true
    ) {
        if (isPaused) {
            pendingDialog = PendingDialog(description, title, cancellable, okButtonText, listener, autodismiss)
            return
        }
        if (activity != null) {
            dialog?.dismissAllowingStateLoss()
        }
        // `listener ?: this` routes OK clicks to onDialogPositiveClick(dialog) unless a caller
        // supplies its own handler.
        dialog = AlertMessageDialog(listener ?: this, title, description, okButtonText, cancellable)
        dialog?.showAllowingStateLoss(activity?.supportFragmentManager, "AlertMessageDialog")
        if (autodismiss && !isPaused){
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                if (activity != null) {
                    dialog?.dismissAllowingStateLoss()
                }
                // Callers that must stay at the table pass cancellable = false, as the 10-second
                // warning, the envido result and the reconnect dialog do.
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

    /**
     * Default OK handler for alerts. It always leaves the table, through the interstitial when
     * loaded or directly otherwise.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        if (activity != null) {
            dialog.dismissAllowingStateLoss()
        }
        // Interstitial Ad

        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            backToPreviousScreen()
        }

    }

    /**
     * Builds the subscription URL from config.subscribeUrl with two "topic" parameters: this
     * user's game topic and the general game topic. When the base URL does not parse, nothing is
     * subscribed and `sse` keeps its old value.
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
            val requestBuilder = Request.Builder()
                .url(builtUrl)
                .header("Authorization", "Bearer $accessToken")
            // Conditionally add the 'Last-Event-Id' header
            if (lastEventId != null) {
                // Sent only on reconnects, so the hub resumes after the last event this client
                // handled.
                requestBuilder.addHeader("Last-Event-ID", lastEventId)
            }

            val request = requestBuilder.build()
            val client = OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.SECONDS)
                .build()

            val eventSources = EventSources.createFactory(client)
            // The same `listener` is reused for every new source, which keeps its isReady state
            // across reconnects.
            sse = eventSources.newEventSource(request, listener)
        }
    }

    /**
     * Single redraw path for the table, called from events, play replies and claimGame. It sets up
     * voices once and places the deck on the side of the player who is not hand. It picks the hand
     * images by gender, redraws the cards, shows the game outcome, then challenges and scores, and
     * finally restarts the countdown.
     */
    internal fun updateGameUI(){
        requireView().findViewById<LinearLayout>(R.id.buttons3Layout).visibility = View.GONE

        if(!voiceSet) {
            // The opponent's voice is set up first and the user's second, marked by the final
            // true. A null voicesMode falls back to option 0.
            soundManager.setupVoice(requireContext(),
                voicesOptions[GameLogic.getOtherUser(game)?.voicesMode ?: 0].gender, voicesOptions[GameLogic.getOtherUser(game)?.voicesMode ?: 0].index)

            soundManager.setupVoice(requireContext(),
                voicesOptions[User.currentUser?.voicesMode ?: 0].gender, voicesOptions[User.currentUser?.voicesMode ?: 0].index, true)
            voiceSet = true
        }

        // When the user is hand, the deck sits on the opponent's side, and otherwise on the user's
        // side.
        if (userIsHand()) {
            //the deck is shown on the opponent's side
            val userDeck = requireView().findViewById<ImageView>(R.id.cardsDeckImageView)
            userDeck?.visibility = View.GONE

            val opponentDeck= requireView().findViewById<ImageView>(R.id.cardsDeckOpponentImageView)
            opponentDeck?.visibility = View.VISIBLE
        } else { //user is opponent
            //the deck is shown on the user's side
            val userDeck = requireView().findViewById<ImageView>(R.id.cardsDeckImageView)
            userDeck?.visibility = View.VISIBLE

            val opponentDeck= requireView().findViewById<ImageView>(R.id.cardsDeckOpponentImageView)
            opponentDeck?.visibility = View.GONE
        }

        // Only "m" selects the first hand set. Any other value, including null, shows the second.
        if (User.currentUser?.gender == "m") {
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
        val opponentCardsPlayed = opponentUserCards?.filterNotNull()?.size
        // The opponent's hand image shows the cards not yet played: 0 played shows 3 cards, 2
        // played shows 1. Null or any other count keeps the 3-card image.
        var handId = R.drawable.opponent_3cards
        when (opponentCardsPlayed) {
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

        val hostScore = game?.hostScore ?: 0
        val guestScore = game?.guestScore ?: 0
        // Alternate mode swaps the score board image. setScore adds "_alt" to the score image
        // names as well.
        if(game?.alternateMode == true){
            requireView().findViewById<ImageView>(R.id.papyre)?.
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.papyre_alt,null))

        }
        setScore(hostScore)
        setScore(guestScore,true)

        // Time already lost is the server's secondsRemaining minus the local `seconds`. With 40
        // and 30 the result is 10, which falls in 8..40 and is kept when the guest is human and it
        // is the user's turn: the timer restarts at 30 and a warning toast appears. With 40 and 35
        // the result is 5, which is zeroed.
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
        if (game?.turnUser?.id != User.currentUser?.id) {
            secondsTimer = 0
        }


        // The countdown always restarts from 40 minus the time lost.
        startTimer(40 - secondsTimer)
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

        // The countdown runs only while the round is open and the game is neither won nor
        // abandoned. A new turn also stops the next-round poll.
        if (game?.openRound?.finishedAt == null && game?.userWon == null && game?.abandonedAt == null) {
            mainHandler.removeCallbacks(checkNextRound)
            // The opponent's bar is animated whenever it is not the user's turn.
            animateTimer(
                game?.turnUser?.id != User.currentUser?.id, true, secondsLeftAtStart
            )
        } else {
            cancelTimer()
        }
    }




    /**
     * Claims the game: on the user's own turn it ends locally, otherwise the server is asked
     */
    internal fun claimGame() {
        val isMyTurn = game?.turnUser?.id == User.currentUser?.id
        // Marking the round finished first makes canMove return false from here on.
        game?.openRound?.finishedAt = Date()
        if (isMyTurn) {
            //The game is abandoned; the opponent wins unless it is round zero
            game?.turnUser = GameLogic.getOtherUser(game)!!
            game?.abandonedAt = Date()
            if (game?.openRound?.roundNumber != 0)
                game?.userWon = GameLogic.getOtherUser(game)!!
            // The redraw then reaches displayWinner or displayAbandoned.
            updateGameUI()
        } else {
            // doPlay accepts a "claim" reply even when it is not newer than the local game.
            doPlay("claim")
        }
    }

    /**
     * With a winner set, the result dialog is shown. Otherwise a plain dialog appears, which
     * leaves the table 3 s later through the showDialog defaults.
     */
    private fun displayAbandoned() {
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
        Handler(Looper.getMainLooper()).postDelayed({
            // Uses the tournament of whichever side, host or guest, the current user is.
            val tournament = if (User.currentUser?.id == game?.hostUser?.id)
                game?.hostTournament
            else
                game?.guestTournament
            //Prize coins
            val prizeCoins = if (tournament?.isWinner == true && (tournament
                    .stake?: 0) > 0
            ) (tournament?.stake ?: 0) else (game?.stake
                ?: 0) * 2
            val prizeText = if (prizeCoins > 0)
                " Ganaste las monedas del premio."
            else ""

            val winnerText = if (tournament?.isWinner == true
            ) "Eres el ganador del torneo." else "Eres el ganador de la partida"

            val message = if (game?.userWon?.id !=  User.currentUser?.id)
                (if (game?.abandonedAt != null) "¡Perdiste! Sufriste una desconexión o abandonaste. Tu oponente ganó la partida."
            else "¡Perdiste!" + " Tu oponente ganó la partida.")
        else {
          val victoryText = ((if (game?.abandonedAt != null) {
                ("¡Victoria! " + "Tu oponente sufrió una desconexión o abandonó. " + winnerText)
          }
            else "¡Victoria! " + winnerText + " " + prizeText))
                // On a win, the user's coin balance is taken from the server's copy of the same
                // side of the game.
                if (GameLogic.getGuestUser(game)?.id == User.currentUser?.id  ) {
                    User.currentUser?.coins = game?.guestUser?.coins ?: 0
                } else  {
                    User.currentUser?.coins = game?.hostUser?.coins ?: 0
                }
                victoryText
            }
                // Uses the showDialog defaults, so the table is left 3 s after the dialog appears,
                // 9 s after this call.
                showDialog(message)

        }, 6000)
    }

    /**
     * Only the opponent's quit shows the speech bubble and plays the voice. thirdButtonClicked
     * plays the sound for the user's own quit.
     */
    private fun displayQuit() {
        if (game?.openRound?.userQuit?.id != User.currentUser?.id) {
            soundManager.playVoiceSound("mazo")
            requireView().findViewById<TextView>(R.id.challengeTextView)?.text = "Me voy al mazo."

            requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.GONE
            }, 3000)
        }
    }

    /**
     * Resets the action buttons, then either shows the result of the last replied challenge and
     * returns early, or sets the buttons from the open challenge. The replied-challenge case takes
     * precedence while the displayChallenge flags are set.
     */
    private fun displayChallenge() {
        val userTurn = game?.turnUser?.id == User.currentUser?.id
        requireView().findViewById<LinearLayout>(R.id.buttonsLayout)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.secondaryButtonsLayout)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.firstSecondaryButton)?.isEnabled = true
        requireView().findViewById<Button>(R.id.secondSecondaryButton)?.isEnabled = true
        requireView().findViewById<Button>(R.id.thirdSecondaryButton)?.isEnabled = true
        // Quitting is allowed only on the user's turn while the round is open.
        requireView().findViewById<Button>(R.id.thirdButton)?.isEnabled = userTurn && game?.openRound?.finishedAt == null

        if (game?.displayChallengeAccepted == true || game?.displayChallengeDenied == true) {
            // An accepted challenge is read from the open trick, and a denied one from the last
            // trick of the round.
            val challenge: Challenge? = if (game?.displayChallengeAccepted == true) {
                game?.openRound?.openTrick()?.lastRepliedChallenge()
            } else {
                game?.openRound?.tricks?.last()?.lastRepliedChallenge()
            }
            val isEnvido = GameLogic.lastRepliedChallengeIsOfType(game, "envido") && game?.displayChallengeAccepted == true
            var content: String? = null
            if (isEnvido) {
                // displayChallengeScore belongs to the player who did not make the challenge and
                // displayChallengeOtherScore to the challenger. When the opponent challenged, the
                // user's score is displayChallengeScore.
                val ourScore = if (User.currentUser?.id != challenge?.user?.id) game?.displayChallengeScore!! else game?.displayChallengeOtherScore!!
                val otherScore = if (User.currentUser?.id != challenge?.user?.id) game?.displayChallengeOtherScore!! else game?.displayChallengeScore!!
                // A tie goes to the player who is hand
                val hasWon = ourScore > otherScore || (otherScore == ourScore && userIsHand())

                val title = if (hasWon) "¡Ganaste!" else "Perdiste."
                // A winning hand sees only their own points. Every other case lists both scores.
                content = title + "\n" + if (userIsHand() && hasWon) {
                    "Tus ${GameLogic.getDisplayChallengeScore(ourScore)} son mejores."
                } else {
                    "Tus puntos: ${GameLogic.getDisplayChallengeScore(ourScore)}\nTu oponente: ${GameLogic.getDisplayChallengeScore(otherScore)}"
                }
                // Not cancellable, so it closes after 3 s without leaving the table.
                showDialog(content, "Envido", false)
            }

            // For non-envido challenges, a bubble appears only when the user made the challenge,
            // so it shows the opponent's answer.
            if (!isEnvido && challenge?.user?.id == User.currentUser?.id) {
                content = if (game?.displayChallengeAccepted == true) {
                    "¡Quiero!"
                } else {
                    "¡No quiero!"
                }
                requireView().findViewById<TextView>(R.id.challengeTextView)?.text = content

                requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.VISIBLE
            }

            if (content != null) {
                // After 3 s the bubble hides. For an envido, the display flags are cleared and the
                // screen is redrawn, so the second pass reaches the normal button setup.
                Handler(Looper.getMainLooper()).postDelayed({
                    requireView().findViewById<ConstraintLayout>(R.id.bubbleTextLayout)?.visibility = View.GONE
                    if (GameLogic.lastRepliedChallengeIsOfType(game, "envido")) {
                        game?.displayChallengeAccepted = null
                        game?.displayChallengeDenied = null
                        game?.displayChallengeOtherScore = 0
                        updateGameUI()
                    }
                }, 3000)

                // The answer voice plays only for challenges the user made, since the opponent is
                // the one answering.
                if (challenge?.user?.id == User.currentUser?.id) {
                    if (game?.displayChallengeAccepted == true) {
                        soundManager.playVoiceSound("quiero")
                    } else {
                        soundManager.playVoiceSound("noquiero")
                    }
                }

                // While a reply is being shown, the normal button setup below is skipped.
                return
            }
        }

        val openChallenge = GameLogic.getOpenChallenge(game)

        // Envido can be called only on the user's turn, while the round is open and when GameLogic
        // allows it.
        requireView().findViewById<Button>(R.id.secondButton)?.isEnabled = userTurn && GameLogic.canChallenge(game, "envido") && game?.openRound?.finishedAt == null

        // The first button is labelled with the next truco level. When there is none, the button
        // is disabled.
        when (GameLogic.getNextChallengeLevelFor(game, "truco")) {
            "truco" -> requireView().findViewById<Button>(R.id.firstButton)?.text = "Truco"
            "valecuatro" -> requireView().findViewById<Button>(R.id.firstButton)?.text = "Vale cuatro"
            "retruco" -> requireView().findViewById<Button>(R.id.firstButton)?.text = "Retruco"
            null -> {
                requireView().findViewById<Button>(R.id.firstButton)?.isEnabled = false
            }
        }

        if (openChallenge == null) {
            requireView().findViewById<LinearLayout>(R.id.buttons2Layout)?.visibility = View.GONE
            // With no open challenge, the reply row is hidden and raising depends on
            // GameLogic.canChallenge plus an available next level.
            requireView().findViewById<Button>(R.id.firstButton)?.isEnabled = userTurn && GameLogic.canChallenge(game) && GameLogic.getNextChallengeLevelFor(game, "truco") != null
        } else {
            val isSecondaryChallenge = openChallenge.type == "envido" || openChallenge.type == "real_envido" || openChallenge.type == "falta_envido"
            // True when the opponent made the open challenge, so the user must answer it.
            val shouldDisplay = openChallenge.user?.id != User.currentUser?.id

            val handler = Handler(Looper.getMainLooper())

            if (!isSecondaryChallenge) {
                // For a truco-type challenge, raising is possible only when answering the
                // opponent's challenge.
                requireView().findViewById<Button>(R.id.firstButton)?.isEnabled = shouldDisplay && GameLogic.getNextChallengeLevelFor(game, "truco") != null
            } else if (shouldDisplay) {
                // For an envido-type challenge from the opponent, the counter-challenge row
                // replaces the main one. Its back button is hidden, and each option is enabled by
                // canSecondaryChallenge.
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

            // The bubble and the yes/no row appear only to the player who must answer, and the
            // bubble hides again after 2 s.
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

    /**
     * Picks the score image by name from the layout "pt", optional "_alt", "_1" for the user or
     * "_0" for the opponent, then the two-digit score. A user score of 7 gives pt_1_07, and an
     * opponent's 12 in alternate mode gives pt_alt_0_12. A score of 0 hides the image.
     */
    private fun setScore(score: Int = 0, guest: Boolean = false) {
        val scoreText = if (score >= 10) score.toString() else "0$score"
        val userIsUs = (if (guest) game?.guestUser?.id else game?.hostUser?.id) == User.currentUser?.id

        val userImageView = if (userIsUs) requireView().findViewById<ImageView>(R.id.userScoreImageView) else requireView().findViewById<ImageView>(R.id.otherUserScoreImageView)
        val us = if (userIsUs) "1" else "0"
        val alt = if (game?.alternateMode == true) "_alt" else ""

        if (score > 0) {
            userImageView.visibility = View.VISIBLE
            userImageView.setImageDrawable(getDrawableByName("pt" + alt + "_" + us + "_" + scoreText))
        } else {
            userImageView.visibility = View.GONE
        }
    }

    /**
     * Maps trick numbers 0, 1 and 2 to the left, center and right table slot of either player. Any
     * other number has no slot and returns null.
     */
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

    /**
     * Returns the infix used in table card drawable names. Trick 1 with card "x" and black cards
     * gives card_table_center_x_black.
     */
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

    /**
     * A move is allowed only when no request is in flight, the open trick has no open challenge,
     * the game is neither won nor abandoned, the round is still open and it is the user's turn.
     */
    private fun canMove(): Boolean {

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

    /**
     * Suffix of every card drawable name, chosen by the user's alternateCards setting.
     */
    private fun cardsColor(): String = if (User.currentUser?.alternateCards == true) "white" else "black"

    /**
     * Plays the card dropped from the given slot. The game is updated locally and redrawn first,
     * then the action buttons are disabled and the card is sent. The server's reply replaces the
     * local game.
     */
    private fun playCard(view: View) {
        if (!canMove()) {
            return
        }

        val card: String? = when (view.id) {
            R.id.firstCardImageButton -> firstCardInHand
            R.id.secondCardImageButton -> secondCardInHand
            R.id.thirdCardImageButton -> thirdCardInHand
            else -> null
        }

        card?.let {

            soundManager.playCardSound(it)

            // Local update, so the card leaves the hand before the server answers.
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

    /**
     * Opens the counter-challenge choices with a back button, since the user started them
     * unprompted.
     */
    private fun secondButtonClicked(v: View) {
        view!!.buttonsLayout.visibility = View.INVISIBLE
        view!!.buttons2Layout.visibility = View.INVISIBLE
        view!!.secondaryButtonsLayout.visibility = View.VISIBLE
        view!!.backFromSecondaryButton.visibility = View.VISIBLE
    }

    /**
     * Quitting the round: the controls are disabled until the next redraw re-enables them.
     */
    private fun thirdButtonClicked(v: View) {
        view!!.firstButton.isEnabled = false
        view!!.secondButton.isEnabled = false
        view!!.thirdButton.isEnabled = false

        view!!.buttons2Layout.visibility = View.GONE
        view!!.buttonsLayout.visibility = View.VISIBLE
        view!!.secondaryButtonsLayout.visibility = View.GONE

        soundManager.playVoiceSound("mazo", true)
        doPlay("quit")
    }

    /**
     * Shared by the first button and the three secondary buttons. It disables all controls, then
     * picks a challenge by which view was clicked: the first button sends the next truco level,
     * and the secondary buttons send the three envido kinds.
     */
    private fun buttonClicked(v: View) {
        view!!.firstButton.isEnabled = false
        view!!.secondButton.isEnabled = false
        view!!.thirdButton.isEnabled = false

        view!!.buttons2Layout.visibility = View.GONE
        view!!.buttonsLayout.visibility = View.VISIBLE
        view!!.secondaryButtonsLayout.visibility = View.GONE

        val pickedChallenge: String? = if (v == view!!.findViewById<Button>(R.id.firstButton)) {
            GameLogic.getNextChallengeLevelFor(game, "truco")
        } else if (v == view!!.findViewById<Button>(R.id.firstSecondaryButton)) {
            "envido"
        } else if (v == view!!.findViewById<Button>(R.id.secondSecondaryButton)) {
            "real_envido"
        } else if (v == view!!.findViewById<Button>(R.id.thirdSecondaryButton)) {
            "falta_envido"
        } else {
            null
        }

        // The pick is sent only when no request is in flight, the round is open and it is the
        // user's turn. If not, the controls stay disabled until the next redraw.
        val allowedChallenge = if (call == null && game?.openRound?.finishedAt == null && game?.turnUser?.id == User.currentUser?.id) {
            pickedChallenge
        } else {
            null
        }

        allowedChallenge?.let { challenge ->
            soundManager.playChallengeSound(challenge, true)
            doPlay("challenge", challenge)
        }
    }

    /**
     * Answers the opponent's open challenge: the yes button sends "accept" and any other view
     * sends "deny", each with the matching voice.
     */
    private fun secondaryButtonClicked(v: View) {
        view!!.buttonsLayout.visibility = View.VISIBLE
        view!!.buttons2Layout.visibility = View.GONE
        view!!.secondaryButtonsLayout.visibility = View.GONE

        view!!.firstButton.isEnabled = false
        view!!.secondButton.isEnabled = false
        view!!.thirdButton.isEnabled = false

        val accept = v == view!!.findViewById<Button>(R.id.yesButton)
        soundManager.playVoiceSound(if (accept) "quiero" else "noquiero", true)
        doPlay(if (accept) "accept" else "deny")
    }

    /**
     * Sends one action to the server and applies the reply. Every action except "refresh" stops
     * the countdown, and "next" after a finished round shows a dealing dialog. The call carries
     * the game id, the action and its value, the current `seconds` and the play key, or an empty
     * key when the game has none.
     */
    fun doPlay(action: String, value: String? = null) {
        if (action != "refresh") {
            cancelTimer()
        }

        if (action == "next" && game?.openRound?.finishedAt != null) {
            displayLoading(true, "Partida", "Repartiendo...", "")
        }

        call = retrofit.create(RestApi::class.java).play(
            game?.id!!, action, value, seconds, game?.playKey ?: ""
        )
        call?.process { response, throwable ->
            if (activity != null) {
                // Any reply, success or not, closes the current dialog and clears `call`, which
                // unblocks input.
                dialog?.dismissAllowingStateLoss()
            }

            call = null

            if (throwable != null || (response != null && !response.ok)) {
                // Offer to reconnect and repeat the failed play
                activity?.runOnUiThread {
                    // Failures offer a reconnect that repeats the same action and value through
                    // TableFragmentDoPlayListener. cancellable is false, so the dialog does not
                    // leave the table.
                    showDialog(
                        "Se produjo una desconexión. Vuélvete a conectar para no perder la partida.",
                        listener = TableFragmentDoPlayListener(this, action, value),
                        cancellable = false,
                        okButtonText = "Reconectar"
                    )
                }

                return@process
            }

            if (response?.game != null) {
                // A reply counts as stale when its playKey equals the local one, or when its
                // playCount is not higher. With a local count of 5, a reply of 5 is dropped and 6
                // is applied.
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

                    // The round finished but the game goes on. Against a human, a dealing dialog
                    // and the 5 s refresh poll wait for the new round, while against a bot the
                    // client itself asks for "next" after 3 s.
                    if (this.game?.userWon == null && this.game?.abandonedAt == null && this.game?.openRound?.finishedAt != null) {
                        if (this.game?.guestUser?.isBot != true) {
                            displayLoading(true, "Partida", "Repartiendo...", "")
                            mainHandler.postDelayed(checkNextRound, 5000)
                        } else {
                            Handler().postDelayed({
                                activity?.runOnUiThread {
                                    doPlay("next")
                                }
                            }, 3000)
                        }
                    } else {
                        // On the bot guest's turn, this client asks the server to autoplay after a
                        // random whole number of seconds, from 2000 to 7000 ms.
                        if (this.game?.guestUser?.isBot == true && this.game?.turnUser?.id == this.game?.guestUser?.id) {
                            Handler().postDelayed({
                                activity?.runOnUiThread {
                                    doPlay("autoplay")
                                }
                            }, (2..7).random() * 1000L)
                        }
                    }

                    // Runs after the follow-ups are scheduled and redraws from the newly adopted
                    // game.
                    updateGameUI()
                }
            }
        }
    }

    // Refreshes the three hand cards, the cards played on the table and the opponent's pair
    // when a round is finished.
    private fun displayCardsState() {
        // Hand slots come from the host or guest fields of the open round, depending on which side
        // the current user is.
        if (game?.hostUser?.id == User.currentUser?.id) {
            firstCardInHand = game?.openRound?.hostFirstCard
            secondCardInHand = game?.openRound?.hostSecondCard
            thirdCardInHand = game?.openRound?.hostThirdCard
        } else {
            firstCardInHand = game?.openRound?.guestFirstCard
            secondCardInHand = game?.openRound?.guestSecondCard
            thirdCardInHand = game?.openRound?.guestThirdCard
        }

        // The hand user's card in each trick is handUserCardPlayed, so the user's own cards depend
        // on userIsHand.
        val cardsPlayedByMe = game?.openRound?.tricks?.map {
            if (userIsHand()) it.handUserCardPlayed else it.otherUserCardPlayed
        }?.filterNotNull()

        // All three slots are reset to visible and untranslated first. A dragged card therefore
        // returns to its place before played cards are hidden.
        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.visibility =
            View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.visibility =
            View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.visibility =
            View.VISIBLE

        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.translationX = 0.0f
        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.translationY = 0.0f
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.translationX = 0.0f
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.translationY = 0.0f
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.translationX = 0.0f
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.translationY = 0.0f


        // Hand images are named card_<code>_<color>, for example card_x_black for card "x".
        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.setImageDrawable(
            getDrawableByName(
                "card_$firstCardInHand" + "_" + cardsColor()
            )
        )
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.setImageDrawable(
            getDrawableByName(
                "card_$secondCardInHand" + "_" + cardsColor()
            )
        )
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.setImageDrawable(
            getDrawableByName(
                "card_$thirdCardInHand" + "_" + cardsColor()
            )
        )

        val allCardsInHand = arrayListOf(firstCardInHand, secondCardInHand, thirdCardInHand)
        cardsPlayedByMe?.forEach { cardPlayed ->
            if (allCardsInHand.indexOf(cardPlayed) > -1) {
                allCardsInHand.removeAt(allCardsInHand.indexOf(cardPlayed))
            }
        }

        // Slots whose card has been played are hidden. With no open round the list is null, `null
        // != -1` holds, and all three slots are hidden.
        if (cardsPlayedByMe?.indexOf(firstCardInHand) != -1)
            requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.visibility =
                View.GONE

        if (cardsPlayedByMe?.indexOf(secondCardInHand) != -1)
            requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.visibility =
                View.GONE

        if (cardsPlayedByMe?.indexOf(thirdCardInHand) != -1)
            requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.visibility =
                View.GONE

        // Every table slot is hidden here; the loop below shows only the cards actually played.
        requireView().findViewById<ImageView>(R.id.cardInTable1ImageView)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable2ImageView)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable3ImageView)?.visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.cardInTable1OpponentImageView)?.visibility =
            View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)?.visibility =
            View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)?.visibility =
            View.GONE

        game?.openRound?.tricks?.forEachIndexed { index, trick ->
            val myCardPlayed =
                if (userIsHand()) trick.handUserCardPlayed else trick.otherUserCardPlayed
            val imageViewMy = getCardInTableByTrick(trick, false)
            if (myCardPlayed != null) {
                imageViewMy?.setImageDrawable(
                    getDrawableByName(
                        "card_table" + getCardInTablePositionByTrick(trick) + myCardPlayed + "_" + cardsColor()
                    )
                )
                imageViewMy?.visibility = View.VISIBLE
            } else {
                imageViewMy?.visibility = View.GONE
            }
            val opponentCardPlayed =
                if (userIsHand()) trick.otherUserCardPlayed else trick.handUserCardPlayed
            val imageViewOpponent = getCardInTableByTrick(trick, true)
            if (opponentCardPlayed != null) {
                imageViewOpponent?.setImageDrawable(
                    getDrawableByName(
                        "card_table" + getCardInTablePositionByTrick(trick) + opponentCardPlayed + "_" + cardsColor()
                    )
                )
                imageViewOpponent?.visibility = View.VISIBLE

                // The opponent's card sound plays once, for the last trick only. Clearing
                // cardWasPlayedByUser stops later redraws from replaying it.
                if (game?.cardWasPlayedByUser != null && game?.cardWasPlayedByUser?.id != User.currentUser?.id) {
                    // The card was played by the opponent; only the last trick plays its sound
                    val isLastTrick = game?.openRound?.tricks?.let { tricks ->
                        tricks.indexOf(trick) == tricks.size - 1
                    }
                    if (isLastTrick == true) {
                        game?.cardWasPlayedByUser = null
                        soundManager.playCardSound(opponentCardPlayed)
                    }
                }
            } else {
                imageViewOpponent?.visibility = View.GONE
            }

            // Decides whose card is drawn on top in each trick: the trick winner's, or in the
            // first trick with no winner the user's when the user is hand. Later tricks with no
            // winner follow the first trick's winner, and every other case puts the opponent's
            // card on top.
            if (trick.trickWinner != null) {
                if (trick.trickWinner?.id == User.currentUser?.id) {
                    exchangeZ(imageViewMy)
                } else {
                    exchangeZ(imageViewOpponent)
                }
            } else if (index == 0 && GameLogic.userIsHand(game)) {
                exchangeZ(imageViewMy)
            } else if (index == 1 || index == 2) {
                if (game?.openRound?.tricks?.first()?.trickWinner?.id == User.currentUser?.id) {
                    exchangeZ(imageViewMy)
                } else {
                    exchangeZ(imageViewOpponent)
                }
            } else {
                exchangeZ(imageViewOpponent)
            }
        }

        // After a round that had an accepted secondary challenge, the opponent's unplayed pair
        // cards are revealed on the table.
        if (game?.openRound?.finishedAt != null && GameLogic.secondaryChallengeWasMadeAndAccepted(
                game
            )
        ) {
            val hisCardsPlayed = game?.openRound?.tricks?.map {
                if (userIsHand()) it.otherUserCardPlayed else it.handUserCardPlayed
            }?.filterNotNull()

            val myFirstCard: String?
            val mySecondCard: String?
            val myThirdCard: String?
            val hisFirstCard: String?
            val hisSecondCard: String?
            val hisThirdCard: String?
            if (game?.hostUser?.id == User.currentUser?.id) {
                myFirstCard = game?.openRound?.hostFirstCard
                mySecondCard = game?.openRound?.hostSecondCard
                myThirdCard = game?.openRound?.hostThirdCard
                hisFirstCard = game?.openRound?.guestFirstCard
                hisSecondCard = game?.openRound?.guestSecondCard
                hisThirdCard = game?.openRound?.guestThirdCard
            } else {
                myFirstCard = game?.openRound?.guestFirstCard
                mySecondCard = game?.openRound?.guestSecondCard
                myThirdCard = game?.openRound?.guestThirdCard
                hisFirstCard = game?.openRound?.hostFirstCard
                hisSecondCard = game?.openRound?.hostSecondCard
                hisThirdCard = game?.openRound?.hostThirdCard
            }

            // All six hand cards must be set at this point, or the `!!` throws.
            val opponentPairValue =
                CardValues.getPairValue(hisFirstCard!!, hisSecondCard!!, hisThirdCard!!)
            val myPairValue =
                CardValues.getPairValue(myFirstCard!!, mySecondCard!!, myThirdCard!!)

            // Nothing to show when my pair wins, or ties while I'm hand
            if (opponentPairValue <= myPairValue) {
                if (userIsHand() || opponentPairValue != myPairValue) {
                    return
                }
            }

            // The opponent's pair minus the cards already played is what remains to reveal. If one
            // pair card was played, one is left and goes to the right slot.
            val opponentPair =
                CardValues.getPair(hisFirstCard, hisSecondCard, hisThirdCard)

            if (hisCardsPlayed?.indexOf(hisFirstCard) != -1 && opponentPair.indexOf(hisFirstCard) != -1) {
                opponentPair.removeAt(opponentPair.indexOf(hisFirstCard))
            }

            if (hisCardsPlayed?.indexOf(hisSecondCard) != -1 && opponentPair.indexOf(hisSecondCard) != -1) {
                opponentPair.removeAt(opponentPair.indexOf(hisSecondCard))
            }

            if (hisCardsPlayed?.indexOf(hisThirdCard) != -1 && opponentPair.indexOf(hisThirdCard) != -1) {
                opponentPair.removeAt(opponentPair.indexOf(hisThirdCard))
            }

            // Remaining cards fill the slots from the right: one card takes the right slot, two
            // take center and right, and three take all slots.
            when (opponentPair.size) {
                1 -> {
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_right_" + opponentPair[0] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.visibility = View.VISIBLE
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_center_" + opponentPair[0] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_right_" + opponentPair[1] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.visibility = View.VISIBLE
                }
                3 -> {
                    requireView().findViewById<ImageView>(R.id.cardInTable1OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_" + opponentPair[0] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_center_" + opponentPair[1] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_right_" + opponentPair[2] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable1OpponentImageView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * bringToFront reorders the view within its parent, so the last call wins. Later tricks in the
     * loop are placed above earlier ones.
     */
    private fun exchangeZ(onTop: View?) {
        onTop?.apply {
            bringToFront()
        }
    }

    /**
     * True when the current user is the hand user of the open round. With no round, both ids may
     * be null, and null == null counts as true.
     */
    private fun userIsHand(): Boolean =
        game?.openRound?.handUser?.id == User.currentUser?.id

    /**
     * Resolves a drawable by resource name. An unknown name gives id 0, which
     * ContextCompat.getDrawable rejects with Resources.NotFoundException, so every composed name
     * must match an existing drawable.
     */
    private fun getDrawableByName(name: String): Drawable? {
        return ContextCompat.getDrawable(
            requireContext(),
            requireContext().resources.getIdentifier(name, "drawable", requireContext().packageName)
        )
    }

    /**
     * Shows the message locally first, attributed to no user, then sends the same text. The text
     * field is read twice before being cleared, so the clearing must stay after both reads.
     */
    private fun sendMessage() {
        InputUtils.hideKeyboard(requireActivity())

        messages.add(
            Message(null, view!!.findViewById<EditText>(R.id.chatMessageEditText).text.toString())
        )

        messagesAdapter?.notifyDataSetChanged()
        view!!.findViewById<RecyclerView>(R.id.messagesRecyclerView).scrollToPosition(messages.size - 1)

        val api = retrofit.create(RestApi::class.java)

        val call = api.message(
            game?.id!!,
            Message(null, view!!.findViewById<EditText>(R.id.chatMessageEditText).text.toString())
        )

        view!!.findViewById<EditText>(R.id.chatMessageEditText).setText("")

        // Errors and not-ok replies only dismiss the current dialog. The message stays in the
        // local list either way.
        call?.process { result: RestResponse?, error: Throwable? ->
            if (error != null) {
                if (activity != null)
                    dialog?.dismissAllowingStateLoss()
                return@process
            } else if (!result?.ok!!) {
                if (activity != null)
                    dialog?.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Subtracts the game stake from the user's coins once and broadcasts the new balance on the
     * default EventBus. With 200 coins and a stake of 50, CoinsUpdate(150) is posted.
     */
    private fun discountCoins() {
        if (!coinsDiscountedForGame) {
            coinsDiscountedForGame = true
            val coins = (User.currentUser?.coins ?: 0) - (game?.stake ?: 0)
            User.currentUser?.coins = coins
            EventBus.getDefault().post(CoinsUpdate(coins))
        }
    }

    /**
     * Only closes the chat panel when it is showing; in every other case this method does nothing.
     */
    override fun onBackPressed() {
        if (view!!.findViewById<ConstraintLayout>(R.id.chatLayout).visibility == View.VISIBLE) {
            view!!.findViewById<ConstraintLayout>(R.id.chatLayout).visibility = View.GONE
        }
    }

    /**
     * Arguments of a showDialog call made while paused, replayed unchanged by onResume.
     */
    class PendingDialog(
        val description: String,
        val title: String,
        val cancellable: Boolean,
        val okButtonText: String,
        val listener: AlertMessageDialog.NoticeDialogListener?,
        val autodismiss: Boolean
    )

    private class MyDragShadowBuilder(v: View) : View.DragShadowBuilder(v) {
        private val shadow: View = v

        override fun onProvideShadowMetrics(size: Point, touch: Point) {
            size.set(view.width, view.height)
            touch.set(view.width / 2, view.height / 2)
        }

        override fun onDrawShadow(canvas: Canvas) {
            shadow.alpha = 1f
            shadow.draw(canvas)
        }
    }

    // Shows the interstitial ad when it is loaded, otherwise leaves the table right away.
    fun sendReport() {
        activity?.runOnUiThread {
            // Without a game id or an activity, the table is left directly.
            if (game?.id == null || activity == null) {
                backToPreviousScreen()
            } else {
                dialog?.dismissAllowingStateLoss()
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                } else {
                    backToPreviousScreen()
                }
            }
        }
    }

    /**
     * Leaves the table by navigation and does nothing once detached from the activity. A finished
     * tournament goes through the prelounge request. An ongoing one fetches the tournament by
     * stake and opens its stats, falling back to the prelounge request when none comes back.
     * Without a tournament, it opens the lobby with the game's stake, or 0 when there is none.
     */
    private fun backToPreviousScreen() {
        if (activity == null)
            return

        val tournament = if (
            User.currentUser?.id == game?.hostUser?.id) {
            game?.hostTournament
        } else {
            game?.guestTournament
        }

        if (tournament != null) {
            if (tournament.finishedAt != null) {
                val call = retrofit.create(RestApi::class.java)
                    .prelounge(true)
                call?.process(TableFragmentBackCallback(this))
            } else {
                val call = retrofit.create(RestApi::class.java)
                    .tournament(tournament.stake)
                call?.process { response, _ ->
                    if (response?.tournament != null) {
                        findNavController().navigate(
                            TableFragmentDirections
                                .actionTableFragmentToTournamentStatsFragment(response.tournament)
                        )
                    } else {
                        val call2 = retrofit.create(RestApi::class.java)
                            .prelounge(true)
                        call2?.process(TableFragmentBackCallback(this))
                    }
                }
            }
        } else {
            findNavController().navigate(
                TableFragmentDirections
                    .actionTableFragmentToLobbyRoomFragment(game?.stake ?: 0)
            )
        }
    }
}
