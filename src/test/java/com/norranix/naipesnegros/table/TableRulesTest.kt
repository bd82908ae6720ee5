package com.norranix.naipesnegros.table

import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.model.CardValues
import com.norranix.naipesnegros.model.Challenge
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Round
import com.norranix.naipesnegros.model.Trick
import com.norranix.naipesnegros.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The client's truco rules: GameLogic (trick winner, allowed calls) and CardValues (envido points). */
@RunWith(RobolectricTestRunner::class)
class TableRulesTest {
    private val me = User(id = 1)
    private val rival = User(id = 2)

    @Before
    fun logIn() {
        // GameLogic judges plays and calls as User.currentUser, so every expectation below is from
        // [me]'s side.
        User.currentUser = me
    }

    /** A game where [hand] is hand, with the given tricks (each: hand's card, other's card, calls). */
    private fun game(hand: User = me, vararg tricks: Trick) = Game(
        hostUser = me, guestUser = rival,
        openRound = Round(tricks = arrayListOf(*tricks), handUser = hand)
    )

    /**
     * Every call in the trick gets the same [accepted] answer and the current time; null leaves
     * them all unanswered.
     */
    private fun trick(hand: String? = null, other: String? = null, vararg calls: Pair<User, String>, accepted: Boolean? = null) =
        Trick(hand, other, challenges = calls.mapTo(ArrayList()) { Challenge(it.first, accepted, it.second, Date()) })

    @Test
    fun trickGoesToTheHigherCardAndATieToNobody() {
        // I'm hand with the 1 of espadas against the rival's 1 of bastos.
        val won = GameLogic.playCard(game(me, trick(other = "0_01")), "2_01")!!
        assertEquals(me, won.openRound!!.tricks!![0].trickWinner)
        // Not hand: my 4 loses to his 7 of oros.
        val lost = GameLogic.playCard(game(rival, trick(hand = "3_07")), "0_04")!!
        assertEquals(rival, lost.openRound!!.tricks!![0].trickWinner)
        // Two 3s: parda.
        assertNull(GameLogic.playCard(game(me, trick(other = "1_03")), "2_03")!!.openRound!!.tricks!![0].trickWinner)
        // A finished trick opens the next one, numbered by its place.
        val next = GameLogic.playCard(game(me, trick("0_05", "1_06")), "2_12")!!.openRound!!.tricks!!
        // trickNumber is zero-based: the second trick, at index 1, is numbered 1.
        assertEquals(listOf(2, 1), listOf(next.size, next[1].trickNumber))
        // As hand, my card lands in the new trick's handUserCardPlayed slot.
        assertEquals("2_12", next[1].handUserCardPlayed)
    }

    @Test
    fun envidoCountsTwoCardsOfASuitPlusTwentyFiguresZero() {
        // With three cards of one suit only the best two count: 6 + 7 + 20 = 33, whatever the card
        // order.
        assertEquals(33, CardValues.getPairValue("0_05", "0_06", "0_07"))
        assertEquals(33, CardValues.getPairValue("0_07", "0_05", "0_06"))
        // 7 + 0 + 20 = 27: the two figures add nothing beyond the 20.
        assertEquals(27, CardValues.getPairValue("2_07", "2_12", "2_11"))
        assertEquals(20, CardValues.getPairValue("1_10", "1_11", "1_12"))
        // Only the two cards of suit 0 count, 7 + 5 + 20 = 32; the lone 3 is left out.
        assertEquals(32, CardValues.getPairValue("0_07", "1_03", "0_05"))
        // 5 + 0 + 20 = 25 from the pair of suit 2; the 4 is of another suit.
        assertEquals(25, CardValues.getPairValue("3_04", "2_05", "2_11"))
        // No two of a suit: the best single card, figures worth nothing.
        assertEquals(6, CardValues.getPairValue("0_06", "1_04", "2_12"))
        // Three figures of different suits score 0.
        assertEquals(0, CardValues.getPairValue("0_10", "1_11", "2_12"))
    }

    @Test
    fun callsAllowedFollowTheLadderAndEnvidoGoesFirst() {
        // With no call yet, truco itself is the next level; null means the ladder is already at
        // valecuatro.
        assertEquals("truco", GameLogic.getNextChallengeLevelFor(game(), "truco"))
        assertEquals("retruco", GameLogic.getNextChallengeLevelFor(game(me, trick(null, null, rival to "truco")), "truco"))
        assertEquals("valecuatro", GameLogic.getNextChallengeLevelFor(game(me, trick(null, null, rival to "truco", me to "retruco")), "truco"))
        assertNull(GameLogic.getNextChallengeLevelFor(game(me, trick(null, null, rival to "truco", me to "retruco", rival to "valecuatro")), "truco"))

        // Truco: not twice in a row by the same player.
        assertTrue(GameLogic.canChallenge(game(), "truco"))
        assertFalse(GameLogic.canChallenge(game(me, trick(null, null, me to "truco")), "truco"))
        assertTrue(GameLogic.canChallenge(game(me, trick(null, null, rival to "truco")), "truco"))

        // Envido: before my first card, during an unanswered truco, never after an accepted truco or a second envido call.
        assertTrue(GameLogic.canChallenge(game(me, trick()), "envido"))
        assertTrue(GameLogic.canChallenge(game(me, trick(null, null, rival to "truco")), "envido"))
        assertFalse(GameLogic.canChallenge(game(me, trick(null, null, rival to "truco", accepted = true)), "envido"))
        assertFalse(GameLogic.canChallenge(game(me, trick("1_04")), "envido"))
        // A called envido can't be opened again; replies to it are checked with
        // canSecondaryChallenge below.
        assertFalse(GameLogic.canChallenge(game(me, trick(null, null, rival to "envido")), "envido"))

        // Answering an envido: envido twice at most, then only upwards.
        val afterEnvido = game(me, trick(null, null, rival to "envido"))
        assertTrue(listOf("envido", "real_envido", "falta_envido").all { GameLogic.canSecondaryChallenge(afterEnvido, it) })
        val afterTwo = game(me, trick(null, null, rival to "envido", me to "envido"))
        assertEquals(listOf(false, true, true), listOf("envido", "real_envido", "falta_envido").map { GameLogic.canSecondaryChallenge(afterTwo, it) })
        val afterReal = game(me, trick(null, null, rival to "real_envido"))
        assertEquals(listOf(false, false, true), listOf("envido", "real_envido", "falta_envido").map { GameLogic.canSecondaryChallenge(afterReal, it) })
        assertFalse(GameLogic.canSecondaryChallenge(game(me, trick(null, null, rival to "falta_envido")), "falta_envido"))
    }
}
