/*
 * Rules for a two-player trick-taking card game with escalating challenges, kept as stateless
 * functions that read and change the open round of a `Game`. Players are told apart only by
 * comparing user ids with `User.currentUser`, so every answer is relative to whoever is running
 * the code. `playCard` opens a trick when needed, records the card in the slot of the hand or
 * other player, and settles the winner once both cards are in. The challenge checks walk every
 * challenge of every trick in the round in list order, so later challenges override what earlier
 * ones set.
 */
package com.norranix.naipesnegros.logic

import com.norranix.naipesnegros.model.CardValues
import com.norranix.naipesnegros.model.Challenge
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Round
import com.norranix.naipesnegros.model.Trick
import com.norranix.naipesnegros.model.User

object GameLogic {

    /**
     * Changes the passed game in place and returns the same reference; a null game just yields
     * null.
     */
    fun playCard(game: Game?, card: String): Game? {
        // A new trick starts when the round has none yet or all are played; its number is the
        // count before adding, so the first trick gets 0.
        if (game?.openRound?.tricks?.size == 0 || game?.openRound?.allTricksPlayed() == true) {
            val trick = Trick()
            trick.trickNumber = game?.openRound?.tricks?.size ?: 0
            game?.openRound?.tricks?.add(trick)
        }

        val trick = game?.openRound?.openTrick()

        // Which slot gets the card depends on whether the current user is the hand user, not on
        // who actually made the call.
        if (userIsHand(game)) {
            trick?.handUserCardPlayed = card
        } else {
            trick?.otherUserCardPlayed = card
        }

        if (trick?.handUserCardPlayed != null && trick.otherUserCardPlayed != null) {
            // Both `!!` throw if a card string is not a key of `CardValues.CARDS`.
            val handUserCardValue = CardValues.CARDS[trick.handUserCardPlayed!!]!!
            val otherUserCardValue = CardValues.CARDS[trick.otherUserCardPlayed!!]!!

            // A lower card value beats a higher one; equal values leave the trick without a winner
            if (handUserCardValue < otherUserCardValue) {
                // With values 3 and 7 the hand player's card wins; the loser side is resolved
                // through `getNotHandUser`, which is relative to the current user.
                trick.trickWinner = getHandUser(game)
            } else if (handUserCardValue > otherUserCardValue) {
                trick.trickWinner = getNotHandUser(game)
            }
        }

        return game
    }

    fun userIsHand(game: Game?): Boolean {
        // When both the current user and the hand user are unknown, both ids are null and this
        // returns true.
        return User.currentUser?.id == getHandUser(game)?.id
    }

    fun getHostUser(game: Game?): User? {
        return game?.hostUser
    }

    fun getGuestUser(game: Game?): User? {
        return game?.guestUser
    }

    fun getOtherUser(game: Game?): User? {
        // The guest is returned only when the current user's id matches the host's; in every other
        // case the host is returned.
        return if (getHostUser(game)?.id == User.currentUser?.id) {
            getGuestUser(game)
        } else {
            getHostUser(game)
        }
    }

    fun getHandUser(game: Game?): User? {
        return game?.openRound?.handUser
    }

    fun getNotHandUser(game: Game?): User? {
        return if (userIsHand(game)) getOtherUser(game) else User.currentUser
    }

    fun getOpenChallenge(game: Game?): Challenge? {
        return game?.openRound?.openTrick()?.openChallenge()
    }

    /**
     * Each truco-ladder challenge moves the result one step, so truco then retruco gives
     * "valecuatro", and after valecuatro it is null; any other type asked for always gives
     * "truco".
     */
    fun getNextChallengeLevelFor(game: Game?, type: String): String? {
        return when (type) {
            "truco" -> {
                var nextChallengeType: String? = "truco"

                val tricks = game?.openRound?.tricks

                if (tricks != null && tricks.size > 0) {
                    for (trick in tricks) {
                        if (trick.challenges != null) {
                            for (challenge in trick.challenges!!) {
                                // Challenges outside the ladder keep the level reached so far.
                                nextChallengeType = when (challenge.type) {
                                    "truco" -> "retruco"
                                    "retruco" -> "valecuatro"
                                    "valecuatro" -> null
                                    else -> nextChallengeType
                                }
                            }
                        }
                    }
                }

                nextChallengeType
            }

            else -> "truco"
        }
    }

    /**
     * Truco is allowed unless the latest truco-ladder challenge came from the current user; envido
     * has the extra blocks checked at the end.
     */
    fun canChallenge(game: Game?, type: String = "truco"): Boolean {
        val tricks = game?.openRound?.tricks

        var trucoLastChallengeUser: User? = null
        var envidoLastChallengeUser: User? = null

        var trucoAccepted = false
        var envidoOnGoing = false

        if (tricks != null) {
            for (trick in tricks) {
                if (trick.challenges != null) {
                    for (challenge in trick.challenges!!) {
                        if (type == "truco" &&
                            (challenge.type == "truco" ||
                                    challenge.type == "retruco" ||
                                    challenge.type == "valecuatro")
                        ) {
                            trucoLastChallengeUser = challenge.user
                        }

                        if (type == "envido" &&
                            (challenge.type == "envido" ||
                                    challenge.type == "real_envido" ||
                                    challenge.type == "falta_envido")
                        ) {
                            envidoLastChallengeUser = challenge.user
                        }

                        // Only an accepted plain "truco" counts; accepted retruco or valecuatro do
                        // not set this flag.
                        if (challenge.type == "truco" && challenge.accepted == true) {
                            trucoAccepted = true
                        }

                        // Set for any envido-family challenge, whatever type was asked about.
                        if (challenge.type == "envido" ||
                            challenge.type == "real_envido" ||
                            challenge.type == "falta_envido"
                        ) {
                            envidoOnGoing = true
                        }

                    }
                }
            }
        }

        // Envido is refused once truco was accepted, any envido-family challenge exists, or the
        // current user already played in the first trick.
        return if (type == "envido" && (trucoAccepted || envidoOnGoing || didPlayACard(game))) {
            false
        } else if (type == "envido") {
            // Reaching here means no envido-family challenge exists, so `envidoLastChallengeUser`
            // is still null.
            envidoLastChallengeUser?.id != User.currentUser?.id
        } else {
            trucoLastChallengeUser?.id != User.currentUser?.id
        }
    }

    /**
     * Counts each envido-family type across the whole round; plain envido may be raised twice, but
     * only before any real or falta envido.
     */
    fun canSecondaryChallenge(game: Game?, type: String = "envido"): Boolean{
        val tricks = game?.openRound?.tricks

        var envidoUsed = 0
        var realEnvidoUsed = 0
        var faltaEnvidoUsed = 0

        if (tricks != null) {
            for (trick in tricks) {
                if (trick.challenges != null) {
                    for (challenge in trick.challenges!!) {
                        if (challenge.type == "envido") {
                            envidoUsed += 1
                        }
                        if (challenge.type == "real_envido") {
                            realEnvidoUsed += 1
                        }
                        if (challenge.type == "falta_envido") {
                            faltaEnvidoUsed += 1
                        }
                    }
                }
            }
        }

        return when(type){
            "envido" -> ((envidoUsed < 2) && (realEnvidoUsed == 0) && (faltaEnvidoUsed == 0))
            "real_envido" -> ((realEnvidoUsed == 0) && (faltaEnvidoUsed == 0))
            "falta_envido" -> (faltaEnvidoUsed == 0)
            else -> false
        }
    }

    fun didPlayACard(game: Game?): Boolean {
        val tricks = game?.openRound?.tricks

        return if (tricks == null || tricks.isEmpty()) {
            false
        } else {
            if (getHandUser(game)?.id == User.currentUser?.id) {
                // Only the first trick is inspected, so later tricks never change this answer.
                tricks.first().handUserCardPlayed != null
            } else {
                tricks.first().otherUserCardPlayed != null
            }
        }
    }

    fun lastRepliedChallengeIsOfType(game: Game?, type: String): Boolean {
        // Looks only at the open trick; a replied challenge outside both families, or none, gives
        // false.
        val lastRepliedChallenge = game?.openRound?.openTrick()?.lastRepliedChallenge()
        if (lastRepliedChallenge != null) {
            return if (type == "envido" &&
                (lastRepliedChallenge.type == "envido" ||
                        lastRepliedChallenge.type == "real_envido" ||
                        lastRepliedChallenge.type == "falta_envido")
            ) {
                true
            } else if (type == "truco" &&
                (lastRepliedChallenge.type == "truco" ||
                        lastRepliedChallenge.type == "retruco" ||
                        lastRepliedChallenge.type == "valecuatro")
            ) {
                true
            } else {
                false
            }
        } else {
            return false
        }
    }

    // Negative scores stand for the face cards
    fun getDisplayChallengeScore(score: Int): String{
        // Zero and positive scores fall through and show as plain digits.
        return when (score){
            -1 -> "Rey"
            -2 -> "Caballo"
            -3 -> "Sota"
            else -> {
                score.toString()
            }
        }
    }

    fun secondaryChallengeWasMadeAndAccepted(game: Game?): Boolean {
        val tricks = game?.openRound?.tricks

        var secondary = false

        if (tricks != null) {
            for (trick in tricks) {
                if (trick.challenges != null) {
                    for (challenge in trick.challenges!!) {
                        if (challenge.type == "envido" ||
                            challenge.type == "real_envido" ||
                            challenge.type == "falta_envido"){
                            // Each envido-family challenge overwrites the flag, so only the last
                            // one decides; an unset acceptance counts as false, e.g. an accepted
                            // envido followed by an unanswered real_envido gives false.
                            secondary = challenge.accepted ?: false
                        }
                    }
                }
            }
        }

        return secondary
    }

}
