/*
 * Shows a tournament's current stage and stats, and runs the search for an opponent over a
 * server-sent event stream. setupUI fetches a token and topic from the stats call and only then
 * enables Play; Play opens the stream, and the listener's onOpen asks for a match, then asks again
 * with a bot after 15 seconds. Invitation and acceptance events go through the REST accept call
 * and lead to the table screen with the resulting game. The flags isSearching and sseClosed, the
 * main-thread handler and sse are shared by lifecycle callbacks, EventBus handlers, dialog
 * callbacks and the listener. Pausing, backgrounding, a refused request, a cancelled search and a
 * completed accept all close the stream and clear handler work, while onClosed and onFailure
 * reopen it only while searching and not closed.
 */
package com.norranix.naipesnegros.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController

import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.activity.FixtureActivity
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.event.BackgroundUpdate
import com.norranix.naipesnegros.event.ForegroundUpdate
import com.norranix.naipesnegros.event.InviteUpdate
import com.norranix.naipesnegros.extension.getCurrentNavigationFragment
import com.norranix.naipesnegros.extension.safeNavigateFromNavController
import com.norranix.naipesnegros.extension.showAllowingStateLoss
import com.norranix.naipesnegros.iface.MediaPlayerInterface
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.model.Tournament
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.network.RestApi

import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as listener for the dialogs it shows; the single-argument positive click cancels the
 * whole search, and the two-argument one only dismisses.
 */
class TournamentStatsFragment : BaseFragment(), LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener {
    private var tournament: Tournament? = null
    private var game: Game? = null
    private var token: String? = null
    private var topic: String? = null
    private var sse: EventSource? = null
    /**
     * When true, onClosed and onFailure do not reopen the stream. Play and a return to the
     * foreground clear it; closing paths set it.
     */
    private var sseClosed: Boolean = false
    /**
     * True from a Play tap until a refused match request or a cancel from the loading dialog;
     * pausing and backgrounding leave it set so a return to the foreground can resume the search.
     */
    private var isSearching: Boolean = false
    /**
     * Holds at most one dialog; showing a new one dismisses the one before.
     */
    var dialog: DialogFragment? = null
    /**
     * Runs on the main looper and carries the delayed bot request and the one-second reconnect;
     * removeCallbacksAndMessages(null) drops both at once.
     */
    lateinit var handler: Handler
    /**
     * An invitation that came through EventBus, kept until onResume or the next stream open
     * answers it.
     */
    private var pendingLoungeEntry: LoungeEntry? = null
    private var mediaPlayer: MediaPlayerInterface? = null

    /**
     * super receives null instead of savedInstanceState, so the base class gets no saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            tournament = TournamentStatsFragmentArgs.fromBundle(requireArguments()).tournament
        }
        handler = Handler(Looper.getMainLooper())
        super.onCreate(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tournament_stats, container, false)
    }

    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
        mediaPlayer?.startIntroMusic()
    }

    /**
     * The host activity must implement MediaPlayerInterface, or attaching throws
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MediaPlayerInterface) {
            mediaPlayer = context
        }
        else throw ClassCastException("$context must implement MediaPlayerInterface")
    }

    /**
     * Stops the stream and pending handler work but keeps isSearching, so a later ForegroundUpdate
     * can start the search again.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
        sseClosed = true
        sse?.cancel()
        sse = null
    }

    /**
     * Any queued bot request or reconnect is cleared before the queued invitation is answered.
     */
    override fun onResume() {
        super.onResume()
        val loungeEntry = pendingLoungeEntry
        if(loungeEntry != null) {
            handler.removeCallbacksAndMessages(null)
            handleInvitation(loungeEntry)
            pendingLoungeEntry = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sse?.cancel()
        sse = null
        // With the listener gone, a later subscribeToUpdates stops at the listener check and opens
        // no stream.
        listener = null
    }

    override fun setupUI(root: View) {
        super.setupUI(root)
        // The stage is the first round whose winner field is null; with the first two set and the
        // third null the text is Tercera fase, and with all four set it is Quinta fase.
        if (tournament?.isWinnerFirstRound == null)
            requireView().findViewById<TextView>(R.id.tournamentStageTextView).text = "Primera fase"
        else if (tournament?.isWinnerSecondRound == null)
            requireView().findViewById<TextView>(R.id.tournamentStageTextView).text = "Segunda fase"
        else if (tournament?.isWinnerThirdRound == null)
            requireView().findViewById<TextView>(R.id.tournamentStageTextView).text = "Tercera fase"
        else if (tournament?.isWinnerFourthRound == null)
            requireView().findViewById<TextView>(R.id.tournamentStageTextView).text = "Cuarta fase"
        else
            requireView().findViewById<TextView>(R.id.tournamentStageTextView).text = "Quinta fase"
        requireView().findViewById<Button>(R.id.fixtureButton)
            .setOnClickListener {
                // The fixture screen gets the tournament and the data URI of this activity's
                // intent.
                val intent = Intent(requireContext(), FixtureActivity::class.java)
                intent.putExtra("tournament", tournament)
                intent.data = activity?.intent?.data
                startActivity(intent)
            }
        requireView().findViewById<Button>(R.id.playButton)
            .setOnClickListener {
                // Token and topic come from the stats reply; until then the tap does nothing.
                if (token == null || topic == null) return@setOnClickListener
                isSearching = true
                // A search cancelled or paused earlier left the stream marked closed; this one
                // may reconnect.
                sseClosed = false
                showLoadingDialog("Buscando un oponente...")
                subscribeToUpdates(token!!, topic!!)
            }
        // Play stays disabled until the stats reply arrives.
        enableButton(false)
        retrofit.create(RestApi::class.java)
            .tournamentStats()
            ?.process { tournamentStatsResponse, _ ->
                // A reply that comes after the player left the screen is dropped.
                if (view == null) return@process
                run {
                    requireActivity().runOnUiThread {
                        // These values are reused by Play, by reconnects and by the foreground
                        // handler.
                        token = tournamentStatsResponse?.token
                        topic = tournamentStatsResponse?.topic
                        val textViewPlayed =
                            requireView().findViewById<TextView?>(R.id.playedTextView)
                        // A null reply makes each field show the text null, since toString is
                        // called on a nullable value.
                        textViewPlayed?.text = tournamentStatsResponse?.all.toString()
                        val textViewWinner =
                            requireView().findViewById<TextView?>(R.id.winnerTextView)
                        textViewWinner?.text = tournamentStatsResponse?.winner.toString()
                        val textViewSecondPlace =
                            requireView().findViewById<TextView?>(R.id.secondPlaceTextView)
                        textViewSecondPlace?.text =
                            tournamentStatsResponse?.secondPlace.toString()
                        enableButton(true)
                    }
                }
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(inviteUpdate: InviteUpdate?) {
        // Only stored here; answering waits for onResume or the next stream open.
        inviteUpdate?.loungeEntry?.let {
            pendingLoungeEntry = it
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(backgroundUpdate: BackgroundUpdate?) {
        // Going to the background calls pinLounge without an argument, returning to the foreground
        // passes true; neither reply is read.
        retrofit.create(RestApi::class.java)
            .pinLounge()
            ?.process { _, _ -> }
        sseClosed = true
        sse?.cancel()
        sse = null
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(foregroundUpdate: ForegroundUpdate?) {
        retrofit.create(RestApi::class.java)
            .pinLounge(true)
            ?.process { _, _ -> }
        // A stats screen left for the table stays on the back stack without a view; it searches
        // no more.
        if (view == null) return
        // A pending invitation alone is enough to reconnect, since onOpen answers it before any
        // search starts.
        if (isSearching || pendingLoungeEntry != null) {
            sseClosed = false
            if (token == null || topic == null) return
            subscribeToUpdates(token!!, topic!!)
        }
    }

    private val onBackButtonClicked = View.OnClickListener {
        findNavController().popBackStack()
    }

    /**
     * The stake falls back to 0 without a tournament; requestBot is true only on the delayed
     * second call.
     */
    private fun findTournamentMatch(requestBot: Boolean = false) {
        retrofit.create(RestApi::class.java)
            .findTournamentMatch(tournament?.stake ?: 0, requestBot)
            ?.process { restResponse, _ ->
                if (restResponse != null && !restResponse.ok) {
                    // A refused match request ends the search: the pending bot request is dropped
                    // and the stream closed for good, until Play is tapped again.
                    handler.removeCallbacksAndMessages(null)
                    isSearching = false
                    sseClosed = true
                    sse?.cancel()
                    sse = null
                    activity?.runOnUiThread { showDialog(restResponse.errorDescription) }
                }
            }
    }

    // Listens over SSE to the tournament topic and to the current user's topic
    private fun subscribeToUpdates(accessToken: String, topic: String) {
        val topicUrl = "http://api.tablegame.example/$topic"
        // The stream follows two topics, the tournament one and the current user's; if the
        // subscribe URL does not parse, no stream is opened and sse is left as it was.
        val url = config.subscribeUrl().toHttpUrlOrNull()?.newBuilder()?.addQueryParameter("topic", topicUrl)?.addQueryParameter("topic", "http://api.tablegame.example/users/" + User.currentUser?.id)?.build()
            ?: return
        val request: Request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $accessToken")
            .build()
        val client = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.SECONDS)
            .build()
        // sse keeps the newest stream, which every closing path cancels.
        sse =
            EventSources.createFactory(client).newEventSource(request, listener ?: return)
    }

    /**
     * Event handlers hand UI work to the main thread through runOnUiThread.
     */
    private var listener: EventSourceListener? = object : EventSourceListener() {
        override fun onOpen(eventSource: EventSource, response: Response) {
            super.onOpen(eventSource, response)
            // A fragment no longer attached ignores the open.
            if (activity == null)
                return
            // A queued invitation takes priority over starting a new search. It is answered once
            // and then cleared, on the main thread, where onResume answers it too.
            if(pendingLoungeEntry != null) {
                activity?.runOnUiThread {
                    pendingLoungeEntry?.let { handleInvitation(it) }
                    pendingLoungeEntry = null
                }
                return
            }
            // First asks for a human opponent; 15000 ms later asks again with a bot, unless an
            // event, pause or cancel has cleared the handler first.
            findTournamentMatch()
            handler.postDelayed({ findTournamentMatch(true) }, 15000)
        }

        // A stream the server ends is reopened at once while the search is still running.
        override fun onClosed(eventSource: EventSource) {
            super.onClosed(eventSource)
            if(sseClosed || !isSearching)
                return
            subscribeToUpdates(token ?: return, topic ?: return)
        }

        override fun onEvent(
            eventSource: EventSource,
            id: String?,
            type: String?,
            data: String
        ) {
            super.onEvent(eventSource, id, type, data)
            // Only invite, accept, accept-confirmation and reject are handled; other types are
            // ignored.
            when(type)  {
                "invite" -> {
                    // A real opponent has appeared, so the delayed bot request is dropped.
                    handler.removeCallbacksAndMessages(null)
                    val loungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                    activity?.runOnUiThread {
                        handleInvitation(loungeEntry)
                    }
                }
                "accept", "accept-confirmation" -> {
                    handler.removeCallbacksAndMessages(null)
                    val loungeEntry: LoungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                    activity?.runOnUiThread {
                        // The confirmation flag is true only for accept-confirmation.
                        handleAccept(loungeEntry, type == "accept-confirmation")
                    }
                }
                "reject" -> {
                    val loungeEntry: LoungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                    activity?.runOnUiThread { handleRejection(loungeEntry) }
                }
                else -> {}
            }
        }

        override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
            super.onFailure(eventSource, t, response)
            // A dropped stream is opened again a second later while the search goes on; its
            // pending bot request goes too, since the new stream asks again when it opens.
            if(sseClosed || !isSearching)
                return
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ subscribeToUpdates(token ?: return@postDelayed, topic ?: return@postDelayed) }, 1000)
        }
    }

    /**
     * Accepts the inviter and stores the returned game; moving to the table waits for the
     * accept-confirmation event, whose handleAccept uses this stored game.
     */
    private fun handleInvitation(loungeEntry: LoungeEntry) {
        retrofit.create(RestApi::class.java)
            .accept(loungeEntry.user.id!!)
            ?.process { restResponse, _ ->
                if(restResponse != null && restResponse.ok)
                    game = restResponse.game
            }
    }

    // Rejections need no handling on this screen
    private fun handleRejection(loungeEntry: LoungeEntry) {}

    /**
     * A plain accept confirms through the API with the game id and moves on only when the reply is
     * ok, using the returned game; a confirmation moves on at once with the game already stored.
     */
    private fun handleAccept(loungeEntry: LoungeEntry, confirmation: Boolean = false) {
        if(!confirmation)
            retrofit.create(RestApi::class.java)
                .accept(loungeEntry.user.id!!, true, loungeEntry.gameId)
                ?.process { restResponse, _ ->
                    dialog?.dismissAllowingStateLoss()
                    dialog = null
                    if(restResponse != null && restResponse.ok) {
                        game = restResponse.game
                        // The stream is marked closed before leaving so onClosed does not reopen
                        // it.
                        sseClosed = true
                        sse?.cancel()
                        sse = null
                        safeNavigateFromNavController(TournamentStatsFragmentDirections.actionTournamentStatsFragmentToTableFragment(game))
                    }
                }
        else {
            dialog?.dismissAllowingStateLoss()
            dialog = null
            sseClosed = true
            sse?.cancel()
            sse = null
            safeNavigateFromNavController(TournamentStatsFragmentDirections.actionTournamentStatsFragmentToTableFragment(game))
        }
    }

    /**
     * Colour and enabled state change together on the UI thread.
     */
    private fun enableButton(enable: Boolean = true) {
        requireActivity().runOnUiThread {
            requireView().findViewById<Button?>(R.id.playButton)
                ?.setBackgroundResource(if (enable) R.drawable.button_positive else R.drawable.button_negative)
            requireView().findViewById<Button?>(R.id.playButton)?.isEnabled = enable
        }
    }

    /**
     * The alert is replaced in any case but shown only while this fragment is visible and is the
     * current navigation destination.
     */
    private fun showDialog(description: String) {
        dialog?.dismissAllowingStateLoss()
        dialog = AlertMessageDialog(this, "Torneo", description, "Aceptar")
        val manager = activity?.supportFragmentManager
        if(isVisible && manager?.getCurrentNavigationFragment() is TournamentStatsFragment)
            dialog?.showAllowingStateLoss(manager, "AlertMessageDialog")
    }

    /**
     * The old dialog is dismissed only while attached; the new one is shown only while visible.
     */
    private fun showLoadingDialog(description: String) {
        if(activity != null)
            dialog?.dismissAllowingStateLoss()
        dialog = LoadingDialog(this, "Torneo", description, "Cancelar")
        val manager = activity?.supportFragmentManager
        if (isVisible)
            dialog?.showAllowingStateLoss(manager, "LoadingDialog")
    }

    /**
     * Only dismisses; the search state is untouched.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismissAllowingStateLoss()
    }

    /**
     * Cancels the search: drops the bot request and reconnects, closes the stream for good and
     * calls deleteLounge(true) without reading the reply.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        handler.removeCallbacksAndMessages(null)
        isSearching = false
        dialog.dismissAllowingStateLoss()
        sseClosed = true
        sse?.cancel()
        sse = null
        retrofit.create(RestApi::class.java)
            .deleteLounge(true)
            ?.process { _, _ -> }
    }
}
