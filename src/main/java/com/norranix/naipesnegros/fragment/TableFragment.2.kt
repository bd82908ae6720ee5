package com.norranix.naipesnegros.fragment

import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.adapter.MessageAdapter
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.extension.CustomTouchListener
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Message
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.GameResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.network.Simple
import com.norranix.naipesnegros.util.HelpersUtil
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.random.Random

class TableFragment : Fragment(), LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener, BackableFragment {

    var call: Simple<GameResponse>? = null
    var game: Game? = null
    private var gameToken: String? = null
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessageAdapter? = null
    private var messages: ArrayList<Message> = ArrayList()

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
                requireView().findViewById<ImageView>(R.id.backgroundImageView)?.setImageDrawable(
                    getDrawableByName("mesa${tableNumber}_bg"))
                requireView().findViewById<ImageView>(R.id.tableImageView)?.setImageDrawable(
                    getDrawableByName("mesa${tableNumber}"))
                requireView().findViewById<ImageView>(R.id.tableFeetImageView)?.setImageDrawable(
                    getDrawableByName("mesa${tableNumber}_patas"))

                // Both score icons are tinted black regardless of which table design was picked.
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

                // The loading state is shown before startGame is requested. It stays up until the
                // subscription or the error dialog takes over.
                displayLoading(
                    executeActionInstead = true
                )

                requireView().findViewById<TextView>(R.id.userProfileNameTextView)?.let {
                    it.text = GameLogic.getOtherUser(game)?.username
                }

                if (GameLogic.getOtherUser(game)?.profilePicture != null) {
                    Glide.with(requireContext()).load(
                        config.imagesUrl() + GameLogic.getOtherUser(game)?.profilePicture
                    ).into(requireView().findViewById<CircleImageView>(R.id.avatarImageView))
                    Glide.with(requireContext())
                        .load(config.imagesUrl() + GameLogic.getOtherUser(game)?.profilePicture?.replace("/media/cache/image_thumbnail",
                            ""
                        ))
                        .into(requireView().findViewById<ImageView>(R.id.avatarBigImageView))
                    // The large avatar can only be opened when the rival has a picture. Tapping
                    // the overlay itself hides it again.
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

                // The chat is hidden when either player has disabled it. Comparing with false
                // means a null flag counts as enabled.
                if (User.currentUser?.chatEnabled == false || GameLogic.getOtherUser(game)?.chatEnabled == false) {
                    requireView().findViewById<Button>(R.id.chatButton)?.visibility = View.GONE
                } else {
                    requireView().findViewById<ImageButton>(R.id.closeChatButton)
                        ?.setOnClickListener {
                            requireView().findViewById<LinearLayout>(R.id.chatLayout).visibility =
                                View.GONE
                        }
                    requireView().findViewById<ImageButton>(R.id.sendButton)?.setOnClickListener {
                        // Both the send button and the keyboard's Done action send through the
                        // same call, so they behave the same.
                        GameLogic.sendMessage(game, currentMessageCount, context)
                    }
                    requireView().findViewById<Button>(R.id.chatButton)?.setOnClickListener {
                        requireView().findViewById<LinearLayout>(R.id.chatLayout).visibility =
                            View.VISIBLE
                    }
                    requireView().findViewById<EditText>(R.id.chatMessageEditText)
                        ?.setOnEditorActionListener { _, actionId, _ ->
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                GameLogic.sendMessage(game, currentMessageCount, context)
                                // Returning true consumes the Done action so the keyboard does not
                                // run its default handling as well.
                                return@setOnEditorActionListener true
                            }
                            false
                        }
                }
                requireView().findViewById<Button>(R.id.exitButton)?.setOnClickListener {
                    requireView().findViewById<RelativeLayout>(R.id.quitLayout).visibility =
                        View.VISIBLE
                }

                // id is non-null here because of the check above. That is why the !! does not
                // throw.
                val call = retrofit.create(
                    RestApi::class.java
                ).startGame(
                    game?.id!!
                )
                // The field holds the request only while it is in flight. The callback resets it
                // to null first, so a non-null field means startGame is still pending.
                this@TableFragment.call = call
                call?.process { response: GameResponse?, error: Throwable? ->
                    this@TableFragment.call = null
                    // Treated as success when there is no error and the response is either null or
                    // reports ok. A null response with no error still ends up in the missing-token
                    // dialog below.
                    if (error == null && !(response != null && !response.ok)) {
                        gameToken = response?.token
                        if (gameToken != null) {
                            // The topic is "game/<gameId>/<userId>". For example, game 42 and user
                            // 7 give "game/42/7", so each player listens on their own channel for
                            // the same game.
                            subscribeToUpdates(
                                gameToken!!, "game/" + game?.id!! + "/" + User.currentUser?.id
                            )
                        } else {
                            // The callback is not assumed to run on the main thread, so the dialog
                            // is posted to the UI thread. If the fragment is already detached,
                            // activity is null and no dialog is shown.
                            activity?.runOnUiThread {
                                showDialog(
                                    "Se produjo un error al conectarte con el rival.",
                                    listener = RivalErrorListener(this@TableFragment)
                                )
                            }
                        }
                    } else {
                        activity?.runOnUiThread {
                            showDialog(
                                "Se produjo un error al conectarte con el rival.",
                                listener = RivalErrorListener(this@TableFragment)
                            )
                        }
                    }
                }

                // A card can only be dragged onto the drop area while canMove() allows it. A
                // successful drop is passed to playCard.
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
                // the button's label, not from which button was pressed.
                requireView().findViewById<Button>(R.id.firstButton)
                    ?.setOnClickListener(onButtonClicked)
                requireView().findViewById<Button>(R.id.secondButton)
                    ?.setOnClickListener(onSecondButtonClicked)
                requireView().findViewById<Button>(R.id.thirdButton)
                    ?.setOnClickListener(onThirdButtonClicked)

                requireView().findViewById<Button>(R.id.firstSecondaryButton)
                    ?.setOnClickListener(onButtonClicked)
                requireView().findViewById<Button>(R.id.secondSecondaryButton)
                    ?.setOnClickListener(onButtonClicked)
                requireView().findViewById<Button>(R.id.thirdSecondaryButton)
                    ?.setOnClickListener(onButtonClicked)

                requireView().findViewById<Button>(R.id.backFromSecondaryButton)
                    .setOnClickListener {
                        // Going back from the secondary row restores the primary buttons and hides
                        // the envido panel as well.
                        requireView().findViewById<LinearLayout>(R.id.buttonsLayout).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.secondaryButtonsLayout).visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.envidoLayout).visibility =
                            View.GONE
                    }
                requireView().findViewById<Button>(R.id.yesButton)
                    ?.setOnClickListener(onSecondaryButtonClicked)
                requireView().findViewById<Button>(R.id.noButton)
                    ?.setOnClickListener(onSecondaryButtonClicked)

                requireView().findViewById<Button>(R.id.yesQuitButton)?.setOnClickListener {
                    // Confirming quit leaves the table directly; declining only hides the quit
                    // panel.
                    backToPreviousScreen()
                }
                requireView().findViewById<Button>(R.id.noQuitButton).setOnClickListener {
                    requireView().findViewById<RelativeLayout>(R.id.quitLayout).visibility =
                        View.GONE
                }
                // Returning here skips the fallback below. Reaching the fallback means the game,
                // its id or the current user's id was null.
                return
            }
        }
        // Without a usable game and user there is nothing to show, so the screen is left.
        backToPreviousScreen()
    }

    /**
     * The third button always folds, using its own label as the text. No previous message is
     * passed, unlike the MAZO reply.
     */
    private val onThirdButtonClicked = View.OnClickListener { view ->
        val message = GameLogic.fold(
            game, (view as Button).text.toString(), null, currentMessageCount, context
        )
        message?.tag?.let { setButtonTypeTag(view, it) }
        view.isClickable = false
        view.isPressed = false
    }

    private val onSecondButtonClicked = View.OnClickListener { view ->
        val message = GameLogic.fold(
            game, (view as Button).text.toString(), null, currentMessageCount, context
        )
        message?.tag?.let { setButtonTypeTag(view, it) }
        view.isClickable = false
        view.isPressed = false
    }

    private val onButtonClicked = View.OnClickListener { view ->
        var message: Message? = null
        view as Button
        // The dispatch matches the exact label text, so changing a button's text in the layout
        // changes what it does. Any label that is not listed here falls through to onFoldClicked.
        when (view.text.toString()) {
            "ENVIDO" -> {
                requireView().findViewById<LinearLayout>(R.id.buttonsLayout).visibility = View.GONE
                val linearLayout = requireView().findViewById<LinearLayout>(R.id.envidoLayout)
                // The envido buttons are opened in a non-clickable state. They become usable only
                // once something else enables them.
                HelpersUtil.setButtonsOnLinearLayoutClickable(linearLayout, false)
                requireView().findViewById<RelativeLayout>(R.id.envidoLayout).visibility =
                    View.VISIBLE
                // ENVIDO only swaps the visible panel. The early return keeps this button
                // clickable, unlike every other branch below.
                return@OnClickListener
            }

            "TRUCO" -> {
                message = GameLogic.truco(game, (view as Button).text.toString(), currentMessageCount, context)
            }

            "RETRUCO" -> {
                message = GameLogic.retruco(game, (view as Button).text.toString(), currentMessageCount, context)
            }

            "VALECUATRO", "VALE4" -> {
                message =
                    GameLogic.valeCuatro(game, (view as Button).text.toString(), currentMessageCount, context)
            }

            else -> onFoldClicked(view as Button)
        }
        // When a message comes back, its tag is stored on the button. onSecondaryButtonClicked
        // later reads that tag to choose the matching reply.
        message?.tag?.let { setButtonTypeTag(view, it) }
        // The button is disabled after one press so the same call cannot be sent twice.
        view.isClickable = false
        view.isPressed = false
    }

    private val onSecondaryButtonClicked = View.OnClickListener { view ->
        view as Button
        var message: Message? = null
        // This tag was stored by setButtonTypeTag earlier and selects which bet is being answered.
        // If the tag matches none of the cases, message stays null and nothing is sent, but the
        // button is still disabled.
        val any = view.tag
        when (view.text.toString()) {
            "MAZO" -> {
                message = GameLogic.fold(
                    game, "MAZO", this@TableFragment.messages.last().message, currentMessageCount, context
                )
            }

            "QUIERO" -> {
                when (any) {
                    Message.TAG_TRUCO -> {
                        // Each accepted bet sends its own reply text, taking the last message as
                        // the one being answered.
                        message = GameLogic.quiero("QUIERO", messages.last().message, currentMessageCount, context)
                    }

                    Message.TAG_RETRUCO -> {
                        message = GameLogic.retrucoQuiero(
                            "AL SEGURO", messages.last().message, currentMessageCount, context
                        )
                    }

                    Message.TAG_VALE_CUATRO -> {
                        message = GameLogic.valeCuatroQuiero(
                            "SON RE BUENAS", messages.last().message, currentMessageCount, context
                        )
                    }
                }
            }

            "NO QUIERO" -> {
                when (any) {
                    Message.TAG_TRUCO -> {
                        message = GameLogic.noQuiero(
                            "NO QUIERO", this@TableFragment.messages.last().message, currentMessageCount, context
                        )
                    }

                    Message.TAG_RETRUCO -> {
                        // Declining a retruco uses the same noQuiero call as declining a truco;
                        // only the text differs. Declining vale cuatro has its own call.
                        message = GameLogic.noQuiero(
                            "ME VOY AL MAZO",
                            this@TableFragment.messages.last().message,
                            currentMessageCount,
                            context
                        )
                    }

                    Message.TAG_VALE_CUATRO -> {
                        message = GameLogic.valeCuatroNoQuiero(
                            "QUIERO IRME AL MAZO",
                            this@TableFragment.messages.last().message,
                            currentMessageCount,
                            context
                        )
                    }
                }
            }
        }
        message?.tag?.let { setButtonTypeTag(view, it) }
        view.isClickable = false
        view.isPressed = false
    }

}
