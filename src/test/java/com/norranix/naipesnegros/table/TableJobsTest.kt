package com.norranix.naipesnegros.table

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.TestSupport.waitUntil
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.LobbyRoomFragment
import com.norranix.naipesnegros.fragment.LobbyRoomFragmentArgs
import com.norranix.naipesnegros.fragment.TableFragment
import com.norranix.naipesnegros.fragment.TableFragmentArgs
import com.norranix.naipesnegros.lobby.click
import com.norranix.naipesnegros.lobby.clickInDialog
import com.norranix.naipesnegros.lobby.dialogText
import com.norranix.naipesnegros.lobby.releaseAndStayOn
import com.norranix.naipesnegros.lobby.settle
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Message
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.standin.Accounts
import com.norranix.naipesnegros.standin.StandInServer
import com.norranix.naipesnegros.standin.Tables
import okhttp3.Call
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/** J17: hands at the table against the stand-in's bot, played by double-tapping or dragging cards, round after round; leaving the table. */
@RunWith(RobolectricTestRunner::class)
class TableJobsTest {
    private lateinit var activity: MainActivity

    /**
     * Opens, from the friendly room (as a challenge accepted there does), a game the stand-in made
     * between me (the hand) and [guest], or its bot.
     */
    private fun openTable(guest: String? = null, beforeOpening: (gameId: Int) -> Unit = {}): TableFragment {
        // Each test starts fresh here, because the accounts differ with [guest].
        TestSupport.freshStart()
        val me = StandInServer.addAccount("mesa@example.com", "secreto1", "mesero")
        val other = guest?.let { StandInServer.addAccount("$it@example.com", "secreto1", it) }
        TestSupport.logIn("mesa@example.com")
        activity = TestSupport.launchMain().get()
        val home = TestSupport.waitForScreen<HomeFragment>(activity)
        // The game as the app receives it (a copy, not the server's object).
        val json = synchronized(StandInServer.lock) {
            // The rival is the guest's account, or else a new bot account.
            val rival = other?.let { StandInServer.state.accounts[it.id]!! } ?: Accounts.create(User(username = "Bot"), "", true, 0, bot = true)
            StandInServer.gson.toJson(Tables.create(StandInServer.state.accounts[me.id]!!, rival, 0, null, null).game)
        }
        val game = StandInServer.gson.fromJson(json, Game::class.java)
        // This runs once the game exists but before the table opens, so a hold set here catches
        // the table's first calls.
        beforeOpening(game.id!!)
        val navigation = NavHostFragment.findNavController(home)
        // The room goes onto the back stack first, so leaving the table returns to the room of
        // stake 0.
        navigation.navigate(R.id.LobbyRoomFragment, LobbyRoomFragmentArgs(0).toBundle())
        navigation.navigate(R.id.TableFragment, TableFragmentArgs(game).toBundle())
        return TestSupport.waitForScreen(activity)
    }

    @Test
    fun playsAgainstTheBotUntilTheSecondRoundIsDealt() {
        val table = openTable()
        val view = { id: Int -> table.requireView().findViewById<View>(id) }
        // The server's "ready" starts my turn's clock.
        waitUntil { view(R.id.timerTextView).visibility == View.VISIBLE }

        // The whole loop is capped at 90 s of wall-clock time.
        val end = System.currentTimeMillis() + 90_000
        // roundNumber counts from 0, so 1 is the second round.
        while ((table.game?.openRound?.roundNumber ?: 0) < 1) {
            assertTrue("no second round in time", System.currentTimeMillis() < end)
            // Any offer shown in buttons2Layout is declined with No so the hand goes on.
            if (view(R.id.buttons2Layout).visibility == View.VISIBLE) view(R.id.noButton).performClick()
            listOf(R.id.firstCardImageButton, R.id.secondCardImageButton, R.id.thirdCardImageButton)
                .map(view).firstOrNull { it.visibility == View.VISIBLE }?.let(::doubleTap)
            // Let the replies arrive and the delayed "autoplay" and "next" come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(50)
        }
        val game = table.game!!
        // At least one point was scored in the first round.
        assertTrue((game.hostScore ?: 0) + (game.guestScore ?: 0) > 0)
        // The new hand is on the table.
        waitUntil { view(R.id.firstCardImageButton).visibility == View.VISIBLE }
    }

    @Test
    fun aCardDraggedOntoTheTableIsPlayed() {
        val table = openTable()
        val view = { id: Int -> table.requireView().findViewById<View>(id) }
        waitUntil { view(R.id.timerTextView).visibility == View.VISIBLE }
        settle()
        // Near the far corner of the table's cards area, which sits in the middle of the screen.
        val area = view(R.id.dropAreaView)
        // The target is 10 px in from the bottom-right corner of the drop area, in screen
        // coordinates.
        val (x, y) = IntArray(2).also { area.getLocationOnScreen(it) }.let { it[0] + area.width - 10f to it[1] + area.height - 10f }
        val card = view(R.id.firstCardImageButton)
        val t = SystemClock.uptimeMillis()
        for ((at, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_MOVE, 100L to MotionEvent.ACTION_UP)) {
            // Only the down event is at the card; the move and up events are at the target.
            val event = MotionEvent.obtain(t, t + at, action, if (at == 0L) card.x else x, if (at == 0L) card.y else y, 0)
            card.dispatchTouchEvent(event)
            event.recycle()
        }
        waitUntil { synchronized(StandInServer.lock) { StandInServer.state.tables.values.single().tricks[0].handUserCardPlayed != null } }
    }

    @Test
    fun cancellingTheWaitForTheOpponentLeavesOnceThroughTheAdAndClosesTheStream() {
        var ready = ""
        // bruno never opens his table, and the answer to my "ready" is slow to come.
        val table = openTable(guest = "bruno") { ready = "api/game/$it/ready"; StandInServer.hold(ready) }
        // The stream must exist before the cancel, so there is one for it to close.
        waitUntil { dialogText(activity, "LoadingDialog") == "Esperando a que tu oponente esté listo..." && field(table, "sse") != null }
        val sse = field(table, "sse")!!
        clickInDialog(activity, "LoadingDialog", R.id.button_ok)
        // The ad opens and closes; the table goes to the room of its stake, once.
        releaseAndStayOn<LobbyRoomFragment>(activity, ready)
        // The stream's private call must be cancelled.
        assertTrue((field(sse, "call") as Call).isCanceled())
    }

    @Test
    fun aChatLineArrivingAsThePlayerLeavesIsDropped() {
        val table = openTable(guest = "bruno")
        waitUntil { field(table, "sse") != null }
        val sse = field(table, "sse") as EventSource
        val listener = field(table, "listener") as EventSourceListener
        // The line comes on the stream's thread; its hand-off to the screen waits behind the player leaving.
        val line = StandInServer.gson.toJson(Message(User(username = "bruno"), "hola"))
        // `join` ensures onEvent has returned before the player starts to leave.
        thread { listener.onEvent(sse, "1", "chat", line) }.join()
        click(table.view, R.id.exitButton)
        click(table.view, R.id.yesQuitButton)
        // Running the pending navigation now makes the table leave before the chat line is
        // handled.
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.executePendingTransactions()
        settle()
        assertTrue(TestSupport.screen(activity) is LobbyRoomFragment)
    }

    /**
     * These fields are read by name, so renaming them breaks these tests.
     */
    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun doubleTap(card: View) {
        val t = SystemClock.uptimeMillis()
        // Outside the drop area, so only the double tap can play the card.
        for ((at, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 100L to MotionEvent.ACTION_DOWN, 150L to MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(t, t + at, action, -100f, -100f, 0)
            card.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
