/*
 * Runs the lobby screen for one stake. It loads the waiting players from the REST API, shows them
 * in a three-column grid, and keeps the list current through a server-sent-event stream that also
 * carries invites, acceptances and rejections. Resuming calls fetchLounge, which registers the
 * user, stores the token and topic, and opens the stream. Pausing, destroying, backgrounding or
 * starting a game sets sseClosed and cancels the stream, which ends the listener's reconnect loop.
 * The single invitingLoungeEntry and the single dialog field are shared by every path, so only one
 * challenge and one dialog are tracked at a time.
 */
package com.norranix.naipesnegros.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.adapter.LoungeEntryAdapter
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.InvitationDialog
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
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.GameResponse
import com.norranix.naipesnegros.model.response.RestResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.network.Simple
import java.net.URLEncoder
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
 * The dialogs it builds receive `this` as their listener, so their button presses come back
 * through the three listener interfaces. The host activity must implement MediaPlayerInterface, or
 * onAttach throws.
 */
class LobbyRoomFragment : BaseFragment(), LoadingDialog.LoadingDialogListener,
    InvitationDialog.InvitationListener, AlertMessageDialog.NoticeDialogListener {

    /**
     * Read from the navigation arguments in onCreate and left at 0 when there are none. It drives
     * the lounge list, lounge registration, invites and the coin check.
     */
    private var stake: Int = 0
    var adapter: LoungeEntryAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the player being challenged or the player who sent the shown invite. While it is
     * non-null, taps on other entries send nothing. It is cleared on rejection, on cancel, on
     * errors and once an accept completes.
     */
    internal var invitingLoungeEntry: LoungeEntry? = null
    /**
     * Holds an invite that came through the event bus. It waits here until the next stream onOpen
     * shows it.
     */
    private var pendingLoungeEntry: LoungeEntry? = null
    /**
     * Both values are overwritten by every lounge reply. The token becomes the stream's bearer
     * credential.
     */
    private var lobbyToken: String? = null
    private var lobbyTopic: String? = null
    /**
     * Holds the in-flight invite or reject request so the dialog's positive click can cancel it.
     * It is reset to null when its reply arrives.
     */
    var call: Simple<RestResponse>? = null
    /**
     * Survives recreation through the "game" key of the instance state. It is filled by
     * continueAccept and passed to the table screen on an accept-confirmation.
     */
    private var game: Game? = null
    /**
     * Holds the in-flight accept request, which the dialog callbacks cancel.
     */
    var gameCall: Simple<GameResponse>? = null
    /**
     * Listener callbacks run on OkHttp's threads and compare their eventSource against this field.
     * A stream that has been replaced, or cleared to null, is therefore ignored.
     */
    @Volatile private var sse: EventSource? = null
    /**
     * True while the fragment wants no updates. It stops onClosed and onFailure from reconnecting
     * and stops onOpen from registering the user again.
     */
    private var sseClosed = false
    /**
     * There is one dialog slot. Each show method dismisses the current dialog before replacing it.
     */
    var dialog: DialogFragment? = null
    /**
     * Set by addToLobby. After that, onOpen registers the user again on each connect, and the back
     * button deletes the lounge entry before leaving.
     */
    private var userAdded = false
    private var mediaPlayer: MediaPlayerInterface? = null

    /**
     * Coins that are null count as 0. For example, with stake 100 and 80 coins, the message is
     * shown and no invite is sent.
     */
    private val onUserClicked = object :
        LoungeEntryAdapter.ViewHolder.IViewHolderClicks {
        override fun onClick(loungeEntry: LoungeEntry) {
            if (loungeEntry?.user?.id == User.currentUser?.id) {
                return
            }


            if ((User.currentUser?.coins ?: 0) < stake) {
                showDialog("No tienes suficientes monedas para enviar este desafío")
                return
            }

            // The entry is stored before the request, so further taps do nothing until a reject,
            // an accept, a cancel or an error clears it. A successful reply leaves it set, waiting
            // for the other player.
            if (invitingLoungeEntry == null) {
                invitingLoungeEntry = loungeEntry
                val username = invitingLoungeEntry?.user?.username
                showLoadingDialog("Esperando a $username")
                val restApi = retrofit.create(RestApi::class.java)
                call = restApi.invite(checkNotNull(loungeEntry?.user?.id), stake)
                call?.process { response, error ->
                    call = null
                    // A reply that arrives after the activity is gone changes nothing, not even
                    // the tracked entry.
                    if (activity == null) return@process
                    if (error != null) {
                        invitingLoungeEntry = null
                        showDialog(error.localizedMessage)
                    } else if (!(response?.ok)!!) {
                        invitingLoungeEntry = null
                        showDialog(response.errorDescription)
                    }
                }
            }
        }
    }

    /**
     * The game restored here is the one saved by onSaveInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            val args = LobbyRoomFragmentArgs.fromBundle(requireArguments())
            stake = args.stake
        }
        game = savedInstanceState?.getParcelable("game")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("game", game)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lobby_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(root = view)
        mediaPlayer?.startIntroMusic()
    }

    /**
     * Fails fast if the host cannot play music, because onViewCreated starts the intro through
     * this reference.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MediaPlayerInterface) {
            mediaPlayer = context
        } else {
            throw ClassCastException(context.toString() + " must implement MediaPlayerInterface")
        }
    }

    /**
     * The flag is cleared before fetchLounge so that the new stream's listener is allowed to
     * reconnect.
     */
    override fun onResume() {
        super.onResume()
        sseClosed = false
        fetchLounge()
    }

    /**
     * Both setting the flag and clearing sse keep the cancelled stream's onFailure or onClosed
     * from calling fetchLounge again.
     */
    override fun onPause() {
        super.onPause()
        sseClosed = true
        sse?.cancel()
        sse = null
    }

    override fun onDestroy() {
        super.onDestroy()
        sseClosed = true
        sse?.cancel()
        sse = null
    }

    /**
     * The add button starts disabled. Only a lounge-entry-remove event naming the current user
     * turns it back on, in removeFromLobby.
     */
    override fun setupUI(root: View) {
        super.setupUI(root)
        recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = GridLayoutManager(activity, 3)
        recyclerView?.layoutManager = layoutManager
        requireView().findViewById<Button>(R.id.backButton).setOnClickListener(onBackButtonClicked)
        enableButton(enable = false)
        requireView().findViewById<Button>(R.id.addButton).setOnClickListener {
            addToLobby()
        }
    }

    /**
     * Registers the user in this stake's lounge and ignores the reply. The button is disabled
     * first so the request is not sent twice by repeated taps.
     */
    private fun addToLobby() {
        userAdded = true
        enableButton(enable = false)
        val restApi = retrofit.create(RestApi::class.java)
        val call = restApi.createLounge(stake)
        call?.process { _, _ -> }
    }

    /**
     * Every call registers the user, refreshes the token and topic, opens a new stream that
     * replaces the old one, and rebuilds the adapter. It is reached from onResume, from
     * foregrounding, and from the listener after a close or a failure.
     */
    private fun fetchLounge() {
        val restApi = retrofit.create(RestApi::class.java)
        val call = restApi.lounge(stake)
        call?.process { response, _ ->
            activity?.runOnUiThread(Runnable {
                // A reply that comes after the player left the lobby is dropped.
                if (view == null) return@Runnable
                // Registration runs for every reply, including one that carries no response body.
                addToLobby()
                response?.let { loungeResponse ->
                    lobbyToken = loungeResponse.token
                    lobbyTopic = loungeResponse.topic
                    val token = lobbyToken
                    val topic = lobbyTopic
                    if (token != null && topic != null) {
                        subscribeToUpdates(token, topic)
                    }
                    // The user's own entry in the list keeps the add button off.
                    loungeResponse.loungeEntries?.let { loungeEntries ->
                        loungeEntries.forEach { loungeEntry ->
                            if (loungeEntry.user.id == User.currentUser?.id) {
                                enableButton(enable = false)
                            }
                        }
                        // The whole adapter is replaced on each fetch. If the context is gone, the
                        // previous adapter stays in place.
                        adapter = LoungeEntryAdapter(
                            loungeEntries,
                            onUserClicked,
                            context ?: return@Runnable,
                            config.imagesUrl()
                        )
                        recyclerView?.adapter = adapter
                    }
                }
            })
        }
    }

    /**
     * The two overloads act the same way. Each forgets the challenge and cancels both the invite
     * or reject request and the accept request.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
        invitingLoungeEntry = null
        call?.cancel()
        gameCall?.cancel()
    }

    override fun onDialogPositiveClick(dialog: DialogFragment, cancellable: Boolean) {
        dialog.dismissAllowingStateLoss()
        invitingLoungeEntry = null
        call?.cancel()
        gameCall?.cancel()
    }

    /**
     * The work is posted to the main thread because this is called from network replies and stream
     * callbacks. The button's background follows its enabled state.
     */
    private fun enableButton(enable: Boolean = true) {
        activity?.runOnUiThread(Runnable {
            // A stream that opens after the player left the lobby finds no view: nothing to enable.
            if (view == null) return@Runnable
            requireView().findViewById<Button>(R.id.addButton)?.also {
                it.setBackgroundResource(if (enable) R.drawable.button_positive else R.drawable.button_negative)
                it.isEnabled = enable
            }
        })
    }

    /**
     * The stream URL repeats the "topic" query parameter three times: the lobby topic, the user's
     * own topic, and a subscription-events path that embeds the percent-encoded lobby topic URL.
     * If subscribeUrl does not parse, no stream is opened and the old one stays.
     */
    private fun subscribeToUpdates(accessToken: String, topic: String) {
        val urlString = "http://api.cardlounge.example/${topic}"
        // Listens to the lobby topic, the user's own topic and the lobby's subscription events
        val url = config.subscribeUrl().toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("topic", urlString)
            ?.addQueryParameter(
                "topic",
                "http://api.cardlounge.example/users/${User.currentUser?.id}"
            )
            ?.addQueryParameter(
                "topic", "/.well-known/mercure/subscriptions/${
                    URLEncoder.encode(urlString, "utf-8")
                }/{subscriber}"
            )
            ?.build() ?: return
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $accessToken")
            .build()
        // A read timeout of 0 disables it, so a stream that stays idle between events is not
        // dropped. Each subscription builds its own client.
        val client = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.SECONDS)
            .build()
        val factory = EventSources.createFactory(client)
        val listener = object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                super.onOpen(eventSource, response)
                // Nothing happens on open until addToLobby has run at least once.
                if (userAdded) {
                    if (activity == null) return
                    enableButton(enable = false)
                    // Registers the user in the lounge again after (re)connecting
                    if (!sseClosed) {
                        val restApi = retrofit.create(RestApi::class.java)
                        val call = restApi.createLounge(stake)
                        call?.process { _, _ ->

                        }
                    }
                    // An invite that arrived through InviteUpdate while no stream was open is
                    // shown once the stream is back; on the main thread, where both are set, it
                    // becomes the current invitation and the pending slot is cleared.
                    if (pendingLoungeEntry != null) {
                        activity?.runOnUiThread(Runnable {
                            val entry = pendingLoungeEntry ?: return@Runnable
                            invitingLoungeEntry = entry
                            showInvitationDialog(entry)
                            pendingLoungeEntry = null
                        })
                    }
                }
            }

            // When the server ends the current stream, the lobby is fetched again, which opens a
            // fresh stream.
            override fun onClosed(eventSource: EventSource) {
                super.onClosed(eventSource)
                if (!sseClosed && eventSource == sse) {
                    fetchLounge()
                }
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String
            ) {
                super.onEvent(eventSource, id, type, data)
                // A stream replaced by a newer one is left to close; only the current one counts.
                if (eventSource != sse) return
                // Each case parses data into a LoungeEntry on the stream thread and hands the UI
                // work to the main thread. "message" and unknown types are ignored.
                when (type) {
                    "invite" -> {
                        val loungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                        if (activity == null) return
                        requireActivity().runOnUiThread {
                            handleInvitation(loungeEntry)
                        }
                    }
                    "accept", "accept-confirmation" -> {
                        val loungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                        if (activity == null) return
                        requireActivity().runOnUiThread {
                            handleAccept(loungeEntry, type == "accept-confirmation")
                        }
                    }

                    "reject" -> {
                        val loungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                        if (activity == null) return
                        requireActivity().runOnUiThread {
                            handleRejection(loungeEntry)
                        }
                    }
                    "lounge-entry-add" -> {
                        // The entry is inserted at the top only if no entry with the same user id
                        // exists. Nothing is added before the first adapter is built.
                        val loungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                        if (activity == null) return
                        requireActivity().runOnUiThread {
                            val entries = adapter?.loungeEntries
                            if (entries != null && entries.none { it.user.id == loungeEntry.user.id }) {
                                entries.add(0, loungeEntry)
                            }
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    "lounge-entry-remove" -> {
                        // An entry without a username is dropped here, because removal matches by
                        // username.
                        val loungeEntry = gson.fromJson(data, LoungeEntry::class.java)
                        val username = loungeEntry.user?.username
                        if (activity == null || username == null) return
                        requireActivity().runOnUiThread {
                            removeFromLobby(username)
                        }
                    }
                    "message" -> {

                    }
                }
            }

            override fun onFailure(
                eventSource: EventSource,
                t: Throwable?,
                response: Response?
            ) {
                super.onFailure(eventSource, t, response)
                // Any stream failure while the fragment still wants updates reopens it through
                // fetchLounge, which also refreshes the token, the topic and the list; setting
                // sseClosed, or replacing the stream, stops this loop.
                if (!sseClosed && eventSource == sse) {
                    fetchLounge()
                }
            }
        }
        // The new stream is stored before the old one is cancelled, so the old one's failure is
        // not taken for the current stream's.
        val oldSse = sse
        sse = factory.newEventSource(request, listener)
        oldSse?.cancel()
    }

    /**
     * A new invite replaces whatever challenge or invitation was being tracked.
     */
    private fun handleInvitation(loungeEntry: LoungeEntry?) {
        invitingLoungeEntry = loungeEntry
        loungeEntry?.let {
            showInvitationDialog(it)
        }
    }

    /**
     * Acts only when the event's user matches the tracked entry. Without confirmation, it sends
     * accept with shouldCreate and the event's gameId, then navigates with the game returned. With
     * confirmation, it navigates with the game stored earlier by continueAccept.
     */
    private fun handleAccept(loungeEntry: LoungeEntry, confirmation: Boolean = false) {
        if (invitingLoungeEntry?.user?.id == loungeEntry?.user?.id) {
            if (!confirmation) {
                val restApi = retrofit.create(RestApi::class.java)
                gameCall =
                    restApi.accept(
                        id = checkNotNull(invitingLoungeEntry?.user?.id),
                        shouldCreate = true,
                        gameId = loungeEntry.gameId
                    )
                gameCall?.process { response, error ->
                    dialog?.dismissAllowingStateLoss()
                    dialog = null
                    invitingLoungeEntry = null
                    if (response != null) {
                        if (response.ok) {
                            game = response.game
                            // The flag is set before the cancel so the stream's closing callbacks
                            // do not reconnect while the screen is leaving.
                            sseClosed = true
                            sse?.cancel()
                            sse = null
                            findNavController().navigate(
                                LobbyRoomFragmentDirections.actionLobbyRoomFragmentToTableFragment(
                                    game
                                )
                            )
                        } else {
                            showDialog(response.errorDescription)
                        }
                    } else if (error != null) {
                        showDialog(error.localizedMessage)
                    }
                }
            } else {
                invitingLoungeEntry = null
                // Dismissal waits until the fragment is resumed; navigation does not wait.
                lifecycleScope.launchWhenResumed {
                    dialog?.dismissAllowingStateLoss()
                    dialog = null
                }
                sseClosed = true
                sse?.cancel()
                sse = null
                safeNavigateFromNavController(
                    LobbyRoomFragmentDirections.actionLobbyRoomFragmentToTableFragment(
                        game
                    )
                )
            }
        }
    }

    /**
     * Any dialog is dismissed on every rejection. The message is shown only when the rejecting
     * player is the one being tracked.
     */
    private fun handleRejection(loungeEntry: LoungeEntry) {
        dialog?.dismissAllowingStateLoss()
        if (invitingLoungeEntry != null && invitingLoungeEntry?.user?.id == loungeEntry?.user?.id) {
            showDialog("El jugador ${invitingLoungeEntry?.user?.username} no aceptó el desafío.")
            invitingLoungeEntry = null
        }
    }

    /**
     * The new dialog is always stored. It is shown only if this fragment is visible and is the
     * navigation host's current fragment.
     */
    internal fun showDialog(description: String) {
        dialog?.dismissAllowingStateLoss()
        dialog =
            AlertMessageDialog(
                this,
                "Desafío",
                description,
                "Aceptar"
            )
        val fragmentManager = activity?.supportFragmentManager
        if (isVisible && fragmentManager?.getCurrentNavigationFragment() is LobbyRoomFragment) {
            dialog?.showAllowingStateLoss(
                fragmentManager,
                "AlertMessageDialog"
            )
        }
    }

    /**
     * Replaces the current dialog and shows the new one only while the fragment is visible.
     */
    private fun showLoadingDialog(description: String) {
        if (activity != null) {
            dialog?.dismissAllowingStateLoss()
        }
        dialog =
            LoadingDialog(
                this,
                "Partida simple",
                description,
                "Cancelar",

                false,
                true
            )
        val fragmentManager = activity?.supportFragmentManager
        if (isVisible) {
            dialog?.showAllowingStateLoss(
                fragmentManager,
                "LoadingDialog"
            )
        }
    }

    /**
     * The method parameter shadows the field, so the catch block names the field with `this`.
     */
    private fun showInvitationDialog(invitingLoungeEntry: LoungeEntry) {
        // Showing the dialog can throw IllegalStateException during state changes; in that case
        // the invitation is not shown and the player is free to challenge again.
        try {
            if (activity != null) {
                dialog?.dismissAllowingStateLoss()
            }
            dialog =
                InvitationDialog(
                    this,
                    invitingLoungeEntry,
                    config.imagesUrl()
                )
            val fragmentManager = activity?.supportFragmentManager
            dialog?.showAllowingStateLoss(
                fragmentManager,
                "AlertMessageDialog"
            )
        } catch (e: IllegalStateException) {
            this.invitingLoungeEntry = null
        }
    }

    /**
     * A reject request is sent only for invites that are not tournament invites. The tracked entry
     * is cleared at once, before the reply arrives.
     */
    override fun onInvitationNegativeClick(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
        if (invitingLoungeEntry?.isTournament == false) {
            val restApi = retrofit.create(RestApi::class.java)
            call = restApi.reject(checkNotNull(invitingLoungeEntry?.user?.id))
            call?.process { response, error ->
                call = null
                if (error != null) {
                    showDialog(error.localizedMessage)
                } else if (!response?.ok!!) {
                    showDialog(response.errorDescription)
                }
            }
        }
        invitingLoungeEntry = null
    }

    /**
     * The request starts first, and the loading dialog then replaces the invitation dialog. An
     * entry with isTournament null takes the plain accept path.
     */
    override fun onInvitationPositiveClick(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
        invitingLoungeEntry?.let { loungeEntry ->
            if (loungeEntry.isTournament == true) {
                createTournament(loungeEntry.stake)
            } else {
                continueAccept()
            }
            val username = invitingLoungeEntry?.user?.username
            showLoadingDialog("Aceptando desafío de $username")
        }
    }

    /**
     * Accepts the tracked player's invite and stores the returned game, or null on failure. A
     * later accept-confirmation navigates with that game. checkNotNull throws if no entry is
     * tracked.
     */
    internal fun continueAccept() {
        val restApi = retrofit.create(RestApi::class.java)
        gameCall = restApi.accept(checkNotNull(invitingLoungeEntry?.user?.id))
        gameCall?.process { response, error ->
            if (response != null && !response.ok) {
                showDialog(response.errorDescription)
            } else if (error != null) {
                showDialog(error.localizedMessage)
            }
            game = response?.game
        }
    }

    /**
     * The steps form a chain. When a tournament comes back, the user joins the lounge with the
     * tournament flag, and continueAccept then runs whatever that join returns. A reply without a
     * tournament shows the server's error, or a fixed message when there is none.
     */
    private fun createTournament(stake: Int = 0) {
        val restApi = retrofit.create(RestApi::class.java)
        val call = restApi.createTournament(stake)
        call?.process { response, error ->
            if (response?.tournament != null) {
                val createLoungeCall = restApi.createLounge(stake, "true")
                createLoungeCall?.process { _, _ ->
                    continueAccept()
                }
            } else if (response != null && !response.ok) {
                showDialog(response.errorDescription)
            } else {
                showDialog("No se pudo ingresar al torneo")
            }
        }
    }

    /**
     * The first entry with a matching username is removed. If it is the current user's own entry,
     * the add button is enabled again, but its background is left unchanged. Nothing happens
     * without an adapter or a match.
     */
    private fun removeFromLobby(username: String) {
        if (activity == null) return
        requireActivity().runOnUiThread {
            val loungeAdapter = adapter ?: return@runOnUiThread
            val loungeEntry =
                loungeAdapter.loungeEntries.find { loungeEntry -> loungeEntry.user.username == username }
                    ?: return@runOnUiThread
            if (User.currentUser?.username == username) {
                val button = requireView().findViewById<Button>(R.id.addButton)
                button?.isEnabled = true
            }
            adapter?.loungeEntries?.remove(loungeEntry)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Once the user is registered, the lounge entry is deleted before leaving, and the button is
     * disabled so the delete is not sent twice. Navigation follows any reply, including an error.
     */
    private val onBackButtonClicked = View.OnClickListener {
        if (userAdded) {
            val button = requireView().findViewById<Button>(R.id.backButton)
            button.isEnabled = false
            retrofit.create(RestApi::class.java).deleteLounge(false)
                ?.process { _, _ ->
                    // The device's back key may have left the lobby before the reply.
                    if (view == null) return@process
                    findNavController().navigate(
                        LobbyRoomFragmentDirections.actionLobbyRoomFragmentToSimpleMatchFragment()
                    )
                }
        } else {
            findNavController().navigate(
                LobbyRoomFragmentDirections.actionLobbyRoomFragmentToSimpleMatchFragment()
            )
        }
    }

    /**
     * The invite is only stored. It is shown at the next stream onOpen, and only once the user has
     * been added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InviteUpdate?) {
        event?.loungeEntry?.let {
            pendingLoungeEntry = it
        }
    }

    /**
     * Tells the server about the move to the background through pinLounge, then stops the stream
     * and its reconnect loop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BackgroundUpdate?) {
        // A lobby left for another screen stays on the back stack without a view; only the one
        // on screen answers.
        if (view == null) return
        retrofit.create(RestApi::class.java).pinLounge()?.process { _, _ ->
        }
        sseClosed = true
        sse?.cancel()
        sse = null
    }

    /**
     * Calls pinLounge with true, lets the stream reconnect again, and reopens it through
     * fetchLounge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ForegroundUpdate?) {
        if (view == null) return
        sseClosed = false
        retrofit.create(RestApi::class.java).pinLounge(true)?.process { _, _ ->
        }
        fetchLounge()
    }
}
