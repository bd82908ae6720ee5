/*
 * Checks the simple-match menu, lobby room, challenges, push invitations and presence with two or
 * three players. Only ana runs the app; the others act through Player.call HTTP requests and read
 * the server's view through Player.lounge. Each test launches as ana with launchAs, which takes
 * her daily gift first, so her 3 coins become 8 and no gift notice interrupts. Several tests hold
 * a server reply or fire a stream callback late to check that leaving a screen early leaves the
 * app where it is.
 */
package com.norranix.naipesnegros.lobby

import android.app.NotificationManager
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.TestSupport.waitForScreen
import com.norranix.naipesnegros.TestSupport.waitUntil
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.LobbyRoomFragment
import com.norranix.naipesnegros.fragment.SimpleMatchFragment
import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.standin.StandInServer
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/** The simple-match menu, the lobby room and its challenges, invitations by push, and presence. */
@RunWith(RobolectricTestRunner::class)
class LobbyJobsTest {
    /**
     * ana is the player driving the app; bruno only talks HTTP.
     */
    private lateinit var ana: Player
    private lateinit var bruno: Player

    @Before
    fun setUp() {
        TestSupport.freshStart()
        // 3 coins plus the 5-coin gift give 8: enough for the friendly and 5-coin rooms, not for a
        // 10-coin challenge.
        ana = Player.create("ana", coins = 3)
        bruno = Player.create("bruno")
    }

    /**
     * Expects Home as the current screen; button picks the room on the menu.
     */
    private fun enterLobby(activity: MainActivity, button: Int): LobbyRoomFragment {
        click(waitForScreen<HomeFragment>(activity).view, R.id.simpleMatchButton)
        click(waitForScreen<SimpleMatchFragment>(activity).view, button)
        return waitForScreen(activity)
    }

    @Test
    fun simpleMatchMenuShowsCountsAndOpensTheRoomsTheCoinsAllow() {
        // bruno waits in the 10-coin lounge before ana launches, so the menu's counts include him.
        bruno.call("POST", "api/lounge/10")
        val activity = launchAs(ana).get() // 3 coins + 5 of today's gift
        click(waitForScreen<HomeFragment>(activity).view, R.id.simpleMatchButton)
        val menu = waitForScreen<SimpleMatchFragment>(activity)
        assertEquals(listOf("2", "0", "1"), listOf(R.id.connectedTextView, R.id.playingTextView, R.id.inLoungeTextView).map { text(menu.view, it) })

        click(menu.view, R.id.friendlyMatchButton)
        // Presence is checked through bruno's own lounge call, that is, as the server lists it.
        waitUntil { "ana" in bruno.lounge(0) }
        click(waitForScreen<LobbyRoomFragment>(activity).view, R.id.backButton)
        click(waitForScreen<SimpleMatchFragment>(activity).view, R.id.fiveCoinButton)
        // Switching rooms removes ana from the friendly lounge.
        waitUntil { "ana" in bruno.lounge(5) && "ana" !in bruno.lounge(0) }
        click(waitForScreen<LobbyRoomFragment>(activity).view, R.id.backButton)

        click(waitForScreen<SimpleMatchFragment>(activity).view, R.id.tenCoinButton)
        val lobby = waitForScreen<LobbyRoomFragment>(activity)
        waitUntil { gridNames(lobby) == listOf("bruno") }
        // With 8 coins against a stake of 10, the challenge is refused in the app: no invite is
        // stored and the 10-coin lounge still lists only bruno.
        tapPlayer(lobby, "bruno")
        waitUntil { dialogText(activity, "AlertMessageDialog") == "No tienes suficientes monedas para enviar este desafío" }
        assertEquals(listOf("bruno"), bruno.lounge(10))
        assertTrue(StandInServer.state.invites.isEmpty())
    }

    @Test
    fun lobbyListsPlayersLiveAndLeaving() {
        bruno.call("POST", "api/lounge/0")
        val activity = launchAs(ana).get()
        val lobby = enterLobby(activity, R.id.friendlyMatchButton)
        // The grid shows bruno, and the server lists ana in the lounge.
        waitUntil { gridNames(lobby) == listOf("bruno") && "ana" in bruno.lounge(0) }
        val carla = Player.create("carla")
        // carla joining and then leaving must show up in the open grid with no reload.
        carla.call("POST", "api/lounge/0")
        waitUntil { "carla" in gridNames(lobby) }
        carla.call("DELETE", "api/lounge?tournament=false")
        waitUntil { "carla" !in gridNames(lobby) }

        click(lobby.view, R.id.backButton)
        waitForScreen<SimpleMatchFragment>(activity)
        // Pressing back took ana out of the lounge on the server.
        assertEquals(listOf("bruno"), bruno.lounge(0))
    }

    @Test
    fun challengingAPlayer() {
        bruno.call("POST", "api/lounge/0")
        val activity = launchAs(ana).get()
        val lobby = enterLobby(activity, R.id.friendlyMatchButton)
        waitUntil { gridNames(lobby).contains("bruno") && "ana" in bruno.lounge(0) }

        tapPlayer(lobby, "bruno")
        // While ana waits for an answer, the loading dialog names the player.
        waitUntil { dialogText(activity, "LoadingDialog") == "Esperando a bruno" }
        // bruno refuses ana's challenge by her id.
        assertTrue(bruno.call("POST", "api/reject/${ana.id}")["ok"].asBoolean)
        waitUntil { dialogText(activity, "AlertMessageDialog") == "El jugador bruno no aceptó el desafío." }

        tapPlayer(lobby, "bruno")
        // The second challenge must be stored before bruno can accept it.
        waitUntil { StandInServer.state.invites.isNotEmpty() }
        assertTrue(bruno.call("POST", "api/accept/${ana.id}")["ok"].asBoolean)
        // The table screen opens with the id of the only table the server made.
        tableGameId(activity).let { assertEquals(StandInServer.state.tables.keys.single(), it) }
    }

    @Test
    fun answeringAChallengeInTheInvitationDialog() {
        val activity = launchAs(ana).get()
        enterLobby(activity, R.id.friendlyMatchButton)
        waitUntil { "ana" in bruno.lounge(0) }

        // bruno challenges ana in the friendly room (stake 0).
        bruno.call("POST", "api/invite/${ana.id}?stake=0")
        waitUntil { dialogText(activity, "AlertMessageDialog") == "bruno te está desafiando a una partida amistosa. ¿Deseas aceptar?" }
        clickInDialog(activity, "AlertMessageDialog", R.id.button_cancel)
        // Cancelling removes the invite on the server and closes the dialog.
        waitUntil { StandInServer.state.invites.isEmpty() && dialog(activity, "AlertMessageDialog") == null }

        bruno.call("POST", "api/invite/${ana.id}?stake=0")
        waitUntil { dialogText(activity, "AlertMessageDialog")?.startsWith("bruno te está desafiando") == true }
        // The challenge dialog also shows a position line.
        assertEquals("Posición: #2", text(dialog(activity, "AlertMessageDialog")!!.dialog!!.window!!.decorView, R.id.positionTextView))
        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        // bruno confirms ana's accept, and her table opens with the new game.
        bruno.confirmsAcceptAndTableOpens(activity, ana)
    }

    @Test
    fun leavingTheRoomBeforeItsStreamOpensDoesNotCrash() {
        val activity = launchAs(ana).get()
        val lobby = enterLobby(activity, R.id.friendlyMatchButton)
        // A set adapter means the room has loaded, so its stream field is in place for the
        // reflection below.
        waitUntil { lobby.adapter != null && "ana" in bruno.lounge(0) }
        // The room's event stream and the listener it was opened with.
        val sse = LobbyRoomFragment::class.java.getDeclaredField("sse").apply { isAccessible = true }.get(lobby) as EventSource
        // The listener is read from a private field inside the EventSource implementation.
        val listener = sse.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(sse) as EventSourceListener
        click(lobby.view, R.id.backButton)
        waitForScreen<SimpleMatchFragment>(activity)

        // The room's stream opens on its own thread only now, after the player has left the room.
        val opened = Response.Builder().request(sse.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
        // join() lets the callback finish before settle() and the screen check.
        thread { listener.onOpen(sse, opened) }.join()
        settle()
        assertTrue(TestSupport.screen(activity) is SimpleMatchFragment)
    }

    @Test
    fun leavingTheMenuBeforeItsCountsComeDoesNotCrash() {
        val activity = launchAs(ana).get()
        val lobby = enterLobby(activity, R.id.friendlyMatchButton)
        // Holds every prelounge reply until release.
        StandInServer.hold("api/prelounge")
        click(lobby.view, R.id.backButton) // the menu opened from the room fetches its counts
        click(waitForScreen<SimpleMatchFragment>(activity).view, R.id.backButton)
        // Releases the counts only once Home is shown; the app must not move.
        releaseAndStayOn<HomeFragment>(activity, "api/prelounge")
    }

    @Test
    fun leavingTheRoomWithTheBackKeyBeforeItsListComesDoesNotCrash() {
        val activity = launchAs(ana).get()
        // Holds the room's lounge list reply.
        StandInServer.hold("api/lounge/")
        enterLobby(activity, R.id.friendlyMatchButton)
        // Leaves with the system back key rather than the screen's back button.
        activity.onBackPressed()
        releaseAndStayOn<SimpleMatchFragment>(activity, "api/lounge/")
    }

    @Test
    fun aPushedInvitationShowsInTheLobbyWhenTheAppComesBack() {
        val controller = launchAs(ana)
        enterLobby(controller.get(), R.id.friendlyMatchButton)
        waitUntil { "ana" in bruno.lounge(0) }
        // Puts the app in the background, so the push below is checked as a system notification.
        toBackground(controller)
        bruno.call("POST", "api/invite/${ana.id}?stake=0")
        // The push carries bruno's lounge entry in the friendly room.
        push(LoungeEntry(bruno.user, 0, null, false), "bruno te desafía")
        val context = RuntimeEnvironment.getApplication()
        // Exactly one notification is posted, on a channel named after the package.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("com.norranix.naipesnegros", notification.channelId)
        assertEquals("bruno te desafía", shadowOf(notification).contentText)

        // Bringing the app back must open the challenge dialog from the pushed invitation.
        controller.restart().start().resume()
        waitUntil { dialogText(controller.get(), "AlertMessageDialog")?.startsWith("bruno te está desafiando") == true }
    }

    @Test
    fun theLobbyPinsItselfWhenTheAppLeavesAndComesBack() {
        val controller = launchAs(ana)
        click(enterLobby(controller.get(), R.id.friendlyMatchButton).view, R.id.backButton) // stays on the back stack
        click(waitForScreen<SimpleMatchFragment>(controller.get()).view, R.id.friendlyMatchButton)
        val lobby = waitForScreen<LobbyRoomFragment>(controller.get())
        waitUntil { lobby.adapter != null && "ana" in bruno.lounge(0) }
        // The server's account record for ana, which holds the away flag.
        val account = StandInServer.state.accounts[ana.id]!!

        // Stopping the app marks ana away on the server; resuming clears it.
        controller.pause().stop()
        waitUntil { account.away }
        controller.restart().start().resume()
        waitUntil { !account.away }

        // the stream is open again: a player joining shows up (she joins again until the reopened
        // stream, which connects after the presence call, is there to hear it)
        val carla = Player.create("carla")
        // Leaving first makes each POST a new join that the reopened stream can report.
        waitUntil(20_000) {
            carla.call("DELETE", "api/lounge?tournament=false")
            carla.call("POST", "api/lounge/0")
            settle()
            "carla" in gridNames(lobby)
        }
    }

    @Test
    fun theServersRefusalsAreShownAndTheChallengeCanBeRetried() {
        // bruno waits in the 5-coin lounge.
        bruno.call("POST", "api/lounge/5")
        val activity = launchAs(ana).get()
        val lobby = enterLobby(activity, R.id.fiveCoinButton)
        waitUntil { gridNames(lobby).contains("bruno") }
        // Setting bruno's coins to 2 on the server's user makes the server refuse a 5-coin
        // challenge to him.
        bruno.user.coins = 2
        // Two rounds show the refusal can be retried; the previous notice is dismissed first, and
        // the first round has none to dismiss.
        repeat(2) {
            dialog(activity, "AlertMessageDialog")?.dismiss()
            tapPlayer(lobby, "bruno")
            waitUntil { dialogText(activity, "AlertMessageDialog") == "El jugador no tiene suficientes monedas para este desafío.\n" }
        }

        // With coins restored, bruno challenges ana for 5 coins.
        bruno.user.coins = 100
        bruno.call("POST", "api/invite/${ana.id}?stake=5")
        waitUntil { dialogText(activity, "AlertMessageDialog")?.startsWith("bruno te está desafiando a una partida por 5 monedas") == true }
        bruno.call("POST", "api/invite/${Player.create("carla").id}?stake=5") // withdraws the challenge to ana
        // Accepting a withdrawn challenge shows the notice, and no table is made.
        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        waitUntil { dialogText(activity, "AlertMessageDialog") == "El desafío ya no está disponible.\n" }
        assertTrue(StandInServer.state.tables.isEmpty())
    }
}
