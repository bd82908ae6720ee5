/*
 * Drives the tournament screens under Robolectric against StandInServer, walking ana from
 * HomeFragment to TournamentFragment and on to the stats, fixture or ranking screens, and checks
 * both the views and StandInServer.state. bruno never opens the app: he acts only through direct
 * server calls, so his entries, invitations and confirmations reach ana's app from outside it.
 * Several tests hold a server reply with StandInServer.hold, leave the screen or stop the
 * activity, then release the reply to check that it arrives harmlessly. Timed waits in the app are
 * made to come due by advancing the main looper with idleFor.
 */
package com.norranix.naipesnegros.lobby

import android.content.Intent
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.Request
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.TestSupport.waitForScreen
import com.norranix.naipesnegros.TestSupport.waitUntil
import com.norranix.naipesnegros.activity.FixtureActivity
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.RankingFragment
import com.norranix.naipesnegros.fragment.TournamentFragment
import com.norranix.naipesnegros.fragment.TournamentStatsFragment
import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.model.Tournament
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.standin.StandInServer
import java.time.Duration
import kotlin.concurrent.thread
import okhttp3.sse.EventSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Tournament menu, stats and matchmaking, the fixture and the ranking. */
@RunWith(RobolectricTestRunner::class)
class TournamentJobsTest {
    private lateinit var ana: Player
    private lateinit var bruno: Player

    @Before
    fun setUp() {
        // freshStart comes first, so the accounts created next belong to the state each test then
        // reads and changes.
        TestSupport.freshStart()
        ana = Player.create("ana", coins = 3)
        bruno = Player.create("bruno")
    }

    /**
     * True while the lounge holds an entry for ana marked as a tournament entry; comparing with ==
     * true counts a null isTournament as not waiting. It is a getter, so each waitUntil poll reads
     * the current state again.
     */
    private val anaWaiting get() = StandInServer.state.lounge.any { it.user.id == ana.id && it.isTournament == true }

    /**
     * Needs the home screen to be showing; it taps the tournament button there and returns the
     * TournamentFragment once it is on screen.
     */
    private fun tournamentMenu(activity: MainActivity): TournamentFragment {
        click(waitForScreen<HomeFragment>(activity).view, R.id.tournamentButton)
        return waitForScreen(activity)
    }

    /** Enters the friendly tournament and presses play once the stats have come. */
    private fun searchMatch(activity: MainActivity): TournamentStatsFragment {
        click(tournamentMenu(activity).view, R.id.friendlyMatchButton)
        val stats = waitForScreen<TournamentStatsFragment>(activity)
        // The play button only becomes usable after the stats have come, so waiting on isEnabled
        // keeps the click below from being lost.
        waitUntil { stats.requireView().findViewById<View>(R.id.playButton).isEnabled }
        click(stats.view, R.id.playButton)
        // The search counts as started only when both sides agree: the loading dialog shows the
        // searching text and the server's lounge lists ana.
        waitUntil { dialogText(activity, "LoadingDialog") == "Buscando un oponente..." && anaWaiting }
        return stats
    }

    @Test
    fun statsThenPlayAsksForABotAfterTheWait() {
        // Set before launch so the stats screen can show it, as 2 in winnerTextView.
        ana.user.tournamentsWon = 2
        val activity = launchAs(ana).get()
        val menu = tournamentMenu(activity)
        // One player is connected and none is playing, since no table exists yet.
        assertEquals(listOf("1", "0"), listOf(R.id.connectedTextView, R.id.playingTextView).map { text(menu.view, it) })
        click(menu.view, R.id.friendlyMatchButton)
        val stats = waitForScreen<TournamentStatsFragment>(activity)
        waitUntil { text(stats.view, R.id.winnerTextView) == "2" }
        // A fresh entry shows the first stage and zero games played and second places.
        assertEquals(listOf("Primera fase", "0", "0"),
            listOf(R.id.tournamentStageTextView, R.id.playedTextView, R.id.secondPlaceTextView).map { text(stats.view, it) })

        click(stats.view, R.id.playButton)
        waitUntil { anaWaiting }
        // Fifteen seconds of looper time pass with no human opponent. Afterwards the only table
        // holds a bot, and the app shows that same table's game id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        tableGameId(activity).let { assertEquals(StandInServer.state.tables.keys.single(), it) }
        assertTrue(StandInServer.state.tables.values.single().players.any { it.user.isBot })
    }

    @Test
    fun anInvitationFromAnotherPlayerIsAcceptedAndTheTableOpens() {
        val activity = launchAs(ana).get()
        searchMatch(activity)
        // bruno enters the 0-coin tournament and asks for a match with no bot, which pairs him
        // with ana, already waiting in the lounge.
        bruno.call("POST", "api/tournament/0")
        bruno.call("POST", "api/tournament-match?stake=0&bot=false")
        bruno.confirmsAcceptAndTableOpens(activity, ana)
    }

    @Test
    fun aPushedInvitationIsAcceptedWhenTheAppComesBack() {
        val controller = launchAs(ana)
        searchMatch(controller.get())
        toBackground(controller)
        bruno.call("POST", "api/tournament/0")
        bruno.call("POST", "api/tournament-match?stake=0&bot=false") // invites the waiting ana
        // While the app is in the background, the invitation arrives as a push carrying bruno's
        // lounge entry and its text. After the restart below, the app must still reach the accept
        // step.
        push(LoungeEntry(bruno.user, 0, null, true), "bruno te invita a un torneo")
        controller.restart().start().resume()
        bruno.confirmsAcceptAndTableOpens(controller.get(), ana)
    }

    @Test
    fun cancellingTheSearchLeavesTheLounge() {
        val activity = launchAs(ana).get()
        val stats = searchMatch(activity)
        // The loading dialog's ok button cancels the search.
        clickInDialog(activity, "LoadingDialog", R.id.button_ok)
        waitUntil { !anaWaiting }
        // Twenty seconds is more than the fifteen after which the first test sees a bot table. No
        // table appearing shows the cancel stopped the search, and the stats screen stays resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertTrue(StandInServer.state.tables.isEmpty())
        assertTrue(stats.isResumed)
    }

    @Test
    fun leavingTheStatsBeforeTheyComeDoesNotCrash() {
        val activity = launchAs(ana).get()
        // The stats reply is held, so back is pressed before any data has filled the screen. Once
        // the reply is released, the menu must stay on screen.
        StandInServer.hold("api/tournament-stats")
        click(tournamentMenu(activity).view, R.id.friendlyMatchButton)
        click(waitForScreen<TournamentStatsFragment>(activity).view, R.id.backButton)
        releaseAndStayOn<TournamentFragment>(activity, "api/tournament-stats")
    }

    @Test
    fun theTournamentsReplyWhileTheAppIsAwayDoesNotCrash() {
        val controller = launchAs(ana)
        // The reply to the tournament entry is held while the friendly button is pressed, and
        // released only while the activity is stopped.
        StandInServer.hold("api/tournament/")
        click(tournamentMenu(controller.get()).view, R.id.friendlyMatchButton)
        controller.pause().stop()
        StandInServer.release("api/tournament/")
        settle()
        controller.restart().start().resume()
        // After resuming, no loading dialog is left behind, and the friendly button still leads to
        // the stats screen.
        assertNull(dialog(controller.get(), "LoadingDialog"))
        click(waitForScreen<TournamentFragment>(controller.get()).view, R.id.friendlyMatchButton)
        waitForScreen<TournamentStatsFragment>(controller.get())
    }

    @Test
    fun aConfirmationBeforeTheOwnAcceptsReplyDoesNotCrash() {
        val activity = launchAs(ana).get()
        searchMatch(activity)
        // ana's accept reply is held while bruno invites her.
        StandInServer.hold("api/accept")
        bruno.call("POST", "api/tournament/0")
        bruno.call("POST", "api/tournament-match?stake=0&bot=false") // invites ana, whose accept's reply waits
        waitUntil { StandInServer.state.tables.isNotEmpty() }
        // bruno's confirmation runs on its own thread and is joined only after the release. Its
        // event can therefore reach the app while ana's own accept reply is still held.
        val confirm = thread { bruno.call("POST", "api/accept/${ana.id}?create=true") } // its event comes first
        // Leaving the stats screen shows the confirmation was handled before ana's accept reply
        // came.
        waitUntil { TestSupport.screen(activity) !is TournamentStatsFragment }
        StandInServer.release("api/accept")
        confirm.join()
        settle()
    }

    @Test
    fun theSearchGoesOnOverANewStreamWhenItsStreamDrops() {
        val stats = searchMatch(launchAs(ana).get())
        // With ana removed from the lounge, a fresh match request shows up as her reappearance.
        forgetWaiting()
        // The stream fails as a dropped connection makes it fail.
        (TournamentStatsFragment::class.java.getDeclaredField("sse").apply { isAccessible = true }.get(stats) as EventSource).cancel()
        // Each poll advances the main looper by 250 ms so that work scheduled on it can run. ana
        // reappearing in the lounge shows the search went on over a new stream.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); anaWaiting }
    }

    @Test
    fun aSearchStartedAgainAfterACancelReconnectsWhenItsStreamCloses() {
        val activity = launchAs(ana).get()
        val stats = searchMatch(activity)
        clickInDialog(activity, "LoadingDialog", R.id.button_ok)
        waitUntil { !anaWaiting }
        // Pressing play again after the cancel starts a second search.
        click(stats.view, R.id.playButton)
        waitUntil { anaWaiting }
        forgetWaiting()
        // closeAll ends the server's open streams. Since ana was removed from the lounge, her
        // return shows the restarted search reconnected.
        StandInServer.hub.closeAll()
        waitUntil { anaWaiting }
    }

    /** The stand-in forgets that ana waits, so her next match request shows. */
    private fun forgetWaiting() = synchronized(StandInServer.lock) { StandInServer.state.lounge.removeIf { it.user.id == ana.id } }

    @Test
    fun theStatsLeftForTheTableSearchNoMoreWhenTheAppComesBack() {
        val controller = launchAs(ana)
        searchMatch(controller.get())
        bruno.call("POST", "api/tournament/0")
        bruno.call("POST", "api/tournament-match?stake=0&bot=false")
        bruno.confirmsAcceptAndTableOpens(controller.get(), ana)
        controller.pause().stop()
        controller.restart().start().resume()
        // While the activity is stopped, the server marks ana as away. Waiting for that flag to
        // clear ensures the resume has reached the server before the check.
        waitUntil { !StandInServer.state.accounts[ana.id]!!.away }
        // Several settle rounds give any late match request time to land before asserting that ana
        // is not waiting.
        repeat(5) { settle() }
        assertFalse(anaWaiting)
    }

    @Test
    fun fixtureShowsEachRoundsPlayers() {
        // Each of the four rivals gets a distinct picture name, so every slot can be told apart.
        val rivals = (1..4).map { Player.create("rival$it").user.apply { profilePicture = "r$it.png" } }
        ana.user.profilePicture = "ana.png"
        // All four rounds are won and no fifth opponent is set, so the stats screen shows the
        // fifth stage. The fixture shows ana in all five round slots, each rival in their round's
        // opponent slot, and nothing in the winner slot.
        StandInServer.state.accounts[ana.id]!!.tournament = Tournament(rivals[0], rivals[1], rivals[2], rivals[3], stake = 0,
            isWinnerFirstRound = true, isWinnerSecondRound = true, isWinnerThirdRound = true, isWinnerFourthRound = true)
        val activity = launchAs(ana).get()
        click(tournamentMenu(activity).view, R.id.friendlyMatchButton)
        val stats = waitForScreen<TournamentStatsFragment>(activity)
        assertEquals("Quinta fase", text(stats.view, R.id.tournamentStageTextView))
        click(stats.view, R.id.fixtureButton)
        // The fixture button only records the intent it started. The test builds FixtureActivity
        // from that intent itself.
        val intent = shadowOf(activity).nextStartedActivity
        val fixture = Robolectric.buildActivity(FixtureActivity::class.java, intent).setup().get()

        val slots = listOf(R.id.firstRoundPlaceholderImageView, R.id.secondRoundPlaceholderImageView, R.id.thirdRoundPlaceholderImageView,
            R.id.fourthRoundPlaceholderImageView, R.id.fifthRoundPlaceholderImageView)
        val opponents = listOf(R.id.firstRoundOpponentPlaceholderImageView, R.id.secondRoundOpponentPlaceholderImageView,
            R.id.thirdRoundOpponentPlaceholderImageView, R.id.fourthRoundOpponentPlaceholderImageView)
        assertEquals(List(5) { "ana.png" }, slots.map { picture(fixture.findViewById(it)) })
        assertEquals(listOf("r1.png", "r2.png", "r3.png", "r4.png"), opponents.map { picture(fixture.findViewById(it)) })
        assertNull(picture(fixture.findViewById(R.id.winnerPlaceholderImageView)))
    }

    @Test
    fun fixtureWinnerSlotShowsWhoWonTheFinal() {
        val rivals = (1..5).map { Player.create("rival$it").user.apply { profilePicture = "r$it.png" } }
        // This fixture is built straight from an intent, with no login, so the current user is set
        // here with ana's picture.
        User.currentUser = ana.user.apply { profilePicture = "ana.png" }
        // Both results of the final are checked: a win puts ana's picture in the winner slot, a
        // loss puts the fifth rival's.
        for (won in listOf(true, false)) {
            val final = Tournament(rivals[0], rivals[1], rivals[2], rivals[3], rivals[4], stake = 0, isWinner = won,
                isWinnerFirstRound = true, isWinnerSecondRound = true, isWinnerThirdRound = true, isWinnerFourthRound = true)
            val intent = Intent(RuntimeEnvironment.getApplication(), FixtureActivity::class.java).putExtra("tournament", final)
            val fixture = Robolectric.buildActivity(FixtureActivity::class.java, intent).setup().get()
            assertEquals("r5.png", picture(fixture.findViewById(R.id.fifthRoundOpponentPlaceholderImageView)))
            assertEquals(if (won) "ana.png" else "r5.png", picture(fixture.findViewById(R.id.winnerPlaceholderImageView)))
        }
    }

    @Test
    fun rankingListsPlayersAndTheUsersPosition() {
        // bruno with 3 wins and carla with 1 rank above ana's 0, which puts ana at position 3. The
        // 2 tournaments she played show separately as her count.
        bruno.user.tournamentsWon = 3
        Player.create("carla").user.tournamentsWon = 1
        StandInServer.state.accounts[ana.id]!!.tournamentsPlayed = 2
        val activity = launchAs(ana).get()
        click(tournamentMenu(activity).view, R.id.rankingButton)
        val ranking = waitForScreen<RankingFragment>(activity)
        waitUntil { text(ranking.view, R.id.userPositionTextView) == "3" }
        assertEquals("2", text(ranking.view, R.id.userTournamentsCountTextView))
        val list = ranking.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out by hand at 1080x1920 so that view holders for its
        // first three rows exist to be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("1 bruno 3", "2 carla 1", "3 ana 0"), rows.map {
            listOf(R.id.positionTextView, R.id.nicknameTextView, R.id.tournamentsWonCountTextView).joinToString(" ") { id -> text(it, id) }
        })
    }

    @Test
    fun refusalsAreShownAndEndTheSearch() {
        val activity = launchAs(ana).get() // 8 coins
        val menu = tournamentMenu(activity)
        // ana has only 3 coins, so the ten-coin entry is refused with an alert, and the menu stays
        // on screen.
        click(menu.view, R.id.tenCoinButton)
        waitUntil { dialogText(activity, "AlertMessageDialog") == "No tienes suficientes monedas para ingresar a este torneo.\n" }
        assertTrue(TestSupport.screen(activity) is TournamentFragment)

        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        click(menu.view, R.id.friendlyMatchButton)
        val stats = waitForScreen<TournamentStatsFragment>(activity)
        waitUntil { stats.requireView().findViewById<View>(R.id.playButton).isEnabled }
        // Marking ana's tournament finished on the server makes the next match request be refused.
        StandInServer.state.accounts[ana.id]!!.tournament!!.finishedAt = java.util.Date()
        click(stats.view, R.id.playButton)
        val refusal = "No estás inscripto en un torneo de 0 monedas.\n"
        waitUntil { dialogText(activity, "AlertMessageDialog") == refusal }
        val first = dialog(activity, "AlertMessageDialog")
        // Thirty seconds of looper time plus a settle give any retry time to show. The dialog
        // still being the same object shows that no second request replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        settle()
        assertTrue(dialog(activity, "AlertMessageDialog") === first) // no retry follows
    }

    /** The picture Glide was asked to load into [view], relative to the images URL. */
    private fun picture(view: ImageView): String? {
        // Reads the View's private mKeyedTags array, where the Request object is looked for among
        // the keyed tags. A view with no tags, or with no Request among them, yields null.
        val tags = View::class.java.getDeclaredField("mKeyedTags").apply { isAccessible = true }.get(view) as SparseArray<*>?
        val request = (0 until (tags?.size() ?: 0)).map { tags!!.valueAt(it) }.firstOrNull { it is Request } ?: return null
        // The request's private model field holds what was asked to load. Stripping the images URL
        // leaves the file name, so BASE_URL + "imgs/r1.png" gives "r1.png".
        val model = request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
        return model.toString().removePrefix(StandInServer.BASE_URL + "imgs/")
    }

    @Test
    fun aRankingThatComesAfterLeavingIsDropped() {
        val activity = launchAs(ana).get()
        // The ranking reply is held until after back is pressed. Once it is released, it must not
        // take the screen away from TournamentFragment.
        StandInServer.hold("api/tournament-ranking")
        click(tournamentMenu(activity).view, R.id.rankingButton)
        click(waitForScreen<RankingFragment>(activity).view, R.id.backButton)
        releaseAndStayOn<TournamentFragment>(activity, "api/tournament-ranking")
    }
}
