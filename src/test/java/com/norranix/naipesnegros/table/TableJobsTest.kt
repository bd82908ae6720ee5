package com.norranix.naipesnegros.table

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.TableFragment
import com.norranix.naipesnegros.fragment.TableFragmentArgs
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.standin.Accounts
import com.norranix.naipesnegros.standin.StandInServer
import com.norranix.naipesnegros.standin.Tables
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J17: hands at the table against the stand-in's bot, played by double-tapping cards, round after round. */
@RunWith(RobolectricTestRunner::class)
class TableJobsTest {

    @Test
    fun playsAgainstTheBotUntilTheSecondRoundIsDealt() {
        TestSupport.freshStart()
        val me = StandInServer.addAccount("mesa@example.com", "secreto1", "mesero")
        TestSupport.logIn("mesa@example.com")
        val activity = TestSupport.launchMain().get()
        val home = TestSupport.waitForScreen<HomeFragment>(activity)
        // A game the stand-in made against its bot, as the app receives it (a copy, not the server's object).
        val json = synchronized(StandInServer.lock) {
            val bot = Accounts.create(User(username = "Bot"), "", true, 0, bot = true)
            StandInServer.gson.toJson(Tables.create(StandInServer.state.accounts[me.id]!!, bot, 0, null, null).game)
        }
        NavHostFragment.findNavController(home)
            .navigate(R.id.TableFragment, TableFragmentArgs(StandInServer.gson.fromJson(json, Game::class.java)).toBundle())
        val table = TestSupport.waitForScreen<TableFragment>(activity)
        val view = { id: Int -> table.requireView().findViewById<View>(id) }
        // The server's "ready" starts my turn's clock.
        TestSupport.waitUntil { view(R.id.timerTextView).visibility == View.VISIBLE }

        val end = System.currentTimeMillis() + 90_000
        while ((table.game?.openRound?.roundNumber ?: 0) < 1) {
            assertTrue("no second round in time", System.currentTimeMillis() < end)
            if (view(R.id.buttons2Layout).visibility == View.VISIBLE) view(R.id.noButton).performClick()
            listOf(R.id.firstCardImageButton, R.id.secondCardImageButton, R.id.thirdCardImageButton)
                .map(view).firstOrNull { it.visibility == View.VISIBLE }?.let(::doubleTap)
            // Let the replies arrive and the delayed "autoplay" and "next" come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(50)
        }
        val game = table.game!!
        assertTrue((game.hostScore ?: 0) + (game.guestScore ?: 0) > 0)
        // The new hand is on the table.
        TestSupport.waitUntil { view(R.id.firstCardImageButton).visibility == View.VISIBLE }
    }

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
