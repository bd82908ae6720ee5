// Stand-in for the game's server: the table. A 40-card Spanish deck shuffled, three cards each,
// tricks and envido decided with the app's model/CardValues, truco and envido calls, rounds up to
// the mode's score (15 with alternateMode, else 30) and a bot that plays when the app asks it to
// ("autoplay"/"refresh" while the bot holds the turn). Every change goes to each human player on
// "game/<gameId>/<userId>" as a "ready" event carrying the Game; chat goes there as "chat".
package com.norranix.naipesnegros.standin

import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.model.CardValues
import com.norranix.naipesnegros.model.Challenge
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Message
import com.norranix.naipesnegros.model.Round
import com.norranix.naipesnegros.model.Tournament
import com.norranix.naipesnegros.model.Trick
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.GameResponse
import java.util.Date
import java.util.UUID

internal class Table(val game: Game, val host: Account, val guest: Account) {
    val id: Int get() = game.id!!
    val stake: Int get() = game.stake ?: 0
    val players get() = listOf(host, guest)
    val over get() = game.userWon != null || game.abandonedAt != null
    val target get() = if (game.alternateMode == true) 15 else 30
    val round: Round get() = game.openRound!!
    val tricks: ArrayList<Trick> get() = round.tricks!!
    val ready = mutableSetOf<Int>()
    var started = false
    var cardTurn: Account = host
    var turnSince = System.currentTimeMillis()
    var roundPoints = 1
    var envidoDone = false
    fun other(a: Account) = if (a == host) guest else host
    fun of(user: User?) = players.find { it.id == user?.id }
}

internal object Tables {
    private val TRUCO = listOf(Challenge.TRUCO, Challenge.RETRUCO, Challenge.VALECUATRO)
    private val ENVIDO = listOf(Challenge.ENVIDO, Challenge.REAL_ENVIDO, Challenge.FALTA_ENVIDO)
    private const val TURN_SECONDS = 40
    private val state get() = StandInServer.state

    fun create(host: Account, guest: Account, stake: Int, hostTournament: Tournament?, guestTournament: Tournament?): Table {
        val game = Game(
            id = Accounts.ids.incrementAndGet(), hostUser = host.user, guestUser = guest.user, changedCoins = false,
            alternateMode = host.user.alternateMode, hostScore = 0, guestScore = 0, hostTournament = hostTournament,
            guestTournament = guestTournament, stake = stake, playCount = 0, playKey = UUID.randomUUID().toString()
        )
        val table = Table(game, host, guest)
        deal(table, 0, host)
        game.turnUser = host.user
        state.tables[table.id] = table
        return table
    }

    private fun deal(t: Table, number: Int, hand: Account) {
        val deck = CardValues.CARDS.keys.shuffled()
        t.game.openRound = Round(
            tricks = arrayListOf(Trick(trickNumber = 0, challenges = arrayListOf())), handUser = hand.user, roundNumber = number,
            hostFirstCard = deck[0], hostSecondCard = deck[1], hostThirdCard = deck[2],
            guestFirstCard = deck[3], guestSecondCard = deck[4], guestThirdCard = deck[5]
        )
        t.cardTurn = hand
        t.roundPoints = 1
        t.envidoDone = false
    }

    private fun hand(t: Table) = t.of(t.round.handUser)!!
    private fun isHand(t: Table, a: Account) = t.round.handUser?.id == a.id
    private fun cards(t: Table, a: Account) = with(t.round) {
        if (a == t.host) listOf(hostFirstCard, hostSecondCard, hostThirdCard) else listOf(guestFirstCard, guestSecondCard, guestThirdCard)
    }.filterNotNull()
    private fun played(t: Table, a: Account) = t.tricks.mapNotNull { if (isHand(t, a)) it.handUserCardPlayed else it.otherUserCardPlayed }
    private fun challenges(t: Table) = t.tricks.flatMap { it.challenges.orEmpty() }
    private fun open(t: Table) = t.tricks.last().openChallenge()
    private fun envido(t: Table, a: Account) = cards(t, a).let { CardValues.getPairValue(it[0], it[1], it[2]) }
    private fun rank(card: String) = CardValues.CARDS[card]!!
    private fun score(t: Table, a: Account) = (if (a == t.host) t.game.hostScore else t.game.guestScore) ?: 0

    /**
     * Who must act: the called player while a call is open, the next hand between rounds; against
     * the bot the person, whose table asks for the next deal.
     */
    private fun turn(t: Table): Account = when {
        t.round.finishedAt != null -> t.other(hand(t)).takeUnless { it.user.isBot } ?: hand(t)
        open(t) != null -> t.other(t.of(open(t)!!.user)!!)
        else -> t.cardTurn
    }

    private fun value(t: Table, type: String) = when (type) {
        Challenge.ENVIDO, Challenge.TRUCO -> 2
        Challenge.REAL_ENVIDO, Challenge.RETRUCO -> 3
        Challenge.VALECUATRO -> 4
        else -> maxOf(1, t.target - maxOf(t.game.hostScore ?: 0, t.game.guestScore ?: 0))
    }

    private fun view(t: Table): Game {
        t.game.secondsRemaining = maxOf(0L, TURN_SECONDS - (System.currentTimeMillis() - t.turnSince) / 1000)
        return t.game
    }

    /** A new state: new turn clock if the turn moved (or [restart]), a new playKey and count, and the "ready" event. */
    private fun changed(t: Table, restart: Boolean = false) {
        val turn = if (t.over) null else turn(t)
        if (turn != null && (restart || t.game.turnUser?.id != turn.id)) t.turnSince = System.currentTimeMillis()
        if (turn != null) t.game.turnUser = turn.user
        t.game.playCount = (t.game.playCount ?: 0) + 1
        t.game.playKey = UUID.randomUUID().toString()
        if (t.started) t.players.filter { !it.user.isBot }.forEach { publish(t, it) }
    }

    private fun publish(t: Table, to: Account) =
        StandInServer.hub.publish("game/${t.id}/${to.id}", "ready", StandInServer.gson.toJson(view(t)))

    private fun clearDisplay(t: Table) {
        t.game.displayChallengeAccepted = null
        t.game.displayChallengeDenied = null
        t.game.displayChallengeScore = null
        t.game.displayChallengeOtherScore = null
    }

    private fun table(req: Req) = state.tables[req.id()]?.takeIf { it.players.contains(req.me) }

    private fun response(t: Table, req: Req) = ok(GameResponse().apply { game = view(t); token = req.token })

    /** The caller's hub token comes back with the game. */
    fun start(req: Req): Res = table(req)?.let { response(it, req) } ?: fail("La partida no existe.")

    /** Once every human player's stream is open the game starts and both get "ready". */
    fun ready(req: Req): Res {
        val t = table(req) ?: return fail("La partida no existe.")
        t.ready.add(req.me.id)
        if (!t.started && t.players.all { it.user.isBot || it.id in t.ready }) {
            t.started = true
            changed(t, true)
        } else if (t.started) publish(t, req.me)
        return response(t, req)
    }

    fun message(req: Req): Res {
        val t = table(req) ?: return fail("La partida no existe.")
        val text = req.json(Message::class.java)?.text ?: return fail("Mensaje vacío.")
        val other = t.other(req.me)
        if (!other.user.isBot) StandInServer.hub.publish("game/${t.id}/${other.id}", "chat", StandInServer.gson.toJson(Message(req.me.user, text)))
        return ok()
    }

    /**
     * The actions TableFragment sends. A refused move still answers the current state under a new
     * playKey, so the app drops the card it drew ahead of the reply.
     */
    fun play(req: Req): Res {
        val t = table(req) ?: return fail("La partida no existe.")
        val me = req.me
        val value = req.f("value")
        val moved = when (val action = req.f("action")) {
            "refresh", "autoplay" -> botTurn(t)
            "next" -> next(t)
            "claim" -> claim(t, me)
            "card", "challenge", "accept", "deny", "quit" -> {
                when (action) {
                    "card" -> card(t, me, value)
                    "challenge" -> challenge(t, me, value)
                    "accept" -> answer(t, me, true)
                    "deny" -> answer(t, me, false)
                    else -> quit(t, me)
                }
                true
            }
            else -> return fail("Acción desconocida: $action")
        }
        if (moved) changed(t, req.f("action") == "next")
        return response(t, req)
    }

    private fun card(t: Table, a: Account, card: String?): Boolean {
        clearDisplay(t)
        if (t.over || t.round.finishedAt != null || open(t) != null || t.cardTurn != a) return false
        if (card == null || card !in cards(t, a) || card in played(t, a)) return false
        val trick = t.tricks.last()
        if (isHand(t, a)) trick.handUserCardPlayed = card else trick.otherUserCardPlayed = card
        t.game.cardWasPlayedByUser = a.user
        val handCard = trick.handUserCardPlayed
        val otherCard = trick.otherUserCardPlayed
        if (handCard == null || otherCard == null) {
            t.cardTurn = t.other(a)
            return true
        }
        val hand = hand(t)
        trick.trickWinner = when {
            rank(handCard) < rank(otherCard) -> hand.user
            rank(handCard) > rank(otherCard) -> t.other(hand).user
            else -> null
        }
        trick.finishedAt = Date()
        val winner = roundWinner(t)
        if (winner != null) finishRound(t, winner, t.roundPoints)
        else {
            t.tricks.add(Trick(trickNumber = t.tricks.size, challenges = arrayListOf()))
            t.cardTurn = t.of(trick.trickWinner) ?: hand
        }
        return true
    }

    /** Two tricks win; a tied (parda) first trick goes to the second, a later tie to the first; all tied: hand. */
    private fun roundWinner(t: Table): Account? {
        val w = t.tricks.filter { it.finishedAt != null }.map { t.of(it.trickWinner) }
        t.players.find { p -> w.count { it == p } >= 2 }?.let { return it }
        if (w.size >= 2) {
            if (w[0] == null && w[1] != null) return w[1]
            if (w[0] != null && w[1] == null) return w[0]
        }
        if (w.size == 3) return w[2] ?: w[0] ?: hand(t)
        return null
    }

    private fun finishRound(t: Table, winner: Account, points: Int) {
        t.round.finishedAt = Date()
        addPoints(t, winner, points)
    }

    private fun addPoints(t: Table, who: Account, points: Int) {
        val score = minOf(t.target, score(t, who) + points)
        if (who == t.host) t.game.hostScore = score else t.game.guestScore = score
        if (score >= t.target && !t.over) {
            if (t.round.finishedAt == null) t.round.finishedAt = Date()
            endGame(t, who)
        }
    }

    /** The winner takes both stakes; tournaments move on. A null winner (abandoned in round 0) gets the stakes back. */
    private fun endGame(t: Table, winner: Account?) {
        t.game.userWon = winner?.user
        for (p in t.players) {
            p.user.gamesPlayed = (p.user.gamesPlayed ?: 0) + 1
            if (p == winner) p.wins++
            p.user.effectivityRatio = p.wins * 100 / p.user.gamesPlayed!!
            p.user.coins = (p.user.coins ?: 0) + if (winner == null) t.stake else if (p == winner) 2 * t.stake else 0
        }
        t.game.changedCoins = true
        if (winner != null) {
            if (t.game.hostTournament != null) t.game.hostTournament = Lobby.tournamentResult(t.host, t.guest.user, winner == t.host) ?: t.game.hostTournament
            if (t.game.guestTournament != null) t.game.guestTournament = Lobby.tournamentResult(t.guest, t.host.user, winner == t.guest) ?: t.game.guestTournament
        }
    }

    private fun reply(t: Table, c: Challenge, accepted: Boolean) {
        t.tricks.forEach { trick ->
            trick.challenges?.let { list ->
                val i = list.indexOfFirst { it === c }
                if (i >= 0) list[i] = c.copy(accepted = accepted, updatedAt = Date())
            }
        }
    }

    /** Truco calls go up one level at a time; envido only in the first trick, before one's own card. */
    private fun challenge(t: Table, a: Account, type: String?): Boolean {
        clearDisplay(t)
        if (t.over || t.round.finishedAt != null || turn(t) != a || type == null) return false
        val open = open(t)
        val all = challenges(t)
        when (type) {
            in TRUCO -> {
                if (open != null && open.type !in TRUCO) return false
                if (GameLogic.getNextChallengeLevelFor(t.game, "truco") != type) return false
                if (all.lastOrNull { it.type in TRUCO }?.user?.id == a.id) return false
                if (open != null) {
                    reply(t, open, true)
                    t.roundPoints = value(t, open.type)
                }
            }
            in ENVIDO -> {
                if (t.envidoDone || t.tricks.size > 1 || all.any { it.type in TRUCO && it.accepted == true }) return false
                if (open != null && open.type in ENVIDO) {
                    if (!GameLogic.canSecondaryChallenge(t.game, type)) return false
                    reply(t, open, true)
                } else if (played(t, a).isNotEmpty() || all.any { it.type in ENVIDO }) return false
            }
            else -> return false
        }
        t.tricks.last().challenges!!.add(Challenge(a.user, null, type, Date()))
        return true
    }

    /** Quiero or no quiero to the open call; an envido is scored at once with CardValues. */
    private fun answer(t: Table, a: Account, accepted: Boolean): Boolean {
        clearDisplay(t)
        val open = open(t) ?: return false
        if (t.over || t.round.finishedAt != null || turn(t) != a) return false
        val caller = t.of(open.user)!!
        reply(t, open, accepted)
        if (accepted) t.game.displayChallengeAccepted = true else t.game.displayChallengeDenied = true
        if (open.type in TRUCO) {
            if (accepted) t.roundPoints = value(t, open.type) else finishRound(t, caller, value(t, open.type) - 1)
            return true
        }
        t.envidoDone = true
        val chain = challenges(t).filter { it.type in ENVIDO }
        if (accepted) {
            val mine = envido(t, a)
            val theirs = envido(t, caller)
            t.game.displayChallengeScore = mine
            t.game.displayChallengeOtherScore = theirs
            val winner = if (mine > theirs) a else if (theirs > mine) caller else hand(t)
            val points = if (chain.any { it.type == Challenge.FALTA_ENVIDO }) value(t, Challenge.FALTA_ENVIDO) else chain.sumOf { value(t, it.type) }
            addPoints(t, winner, points)
        } else {
            addPoints(t, caller, maxOf(1, chain.dropLast(1).sumOf { value(t, it.type) }))
        }
        return true
    }

    /** Going to the deck: open calls are refused and the other player takes the round. */
    private fun quit(t: Table, a: Account): Boolean {
        clearDisplay(t)
        if (t.over || t.round.finishedAt != null) return false
        while (open(t) != null) reply(t, open(t)!!, false)
        t.round.userQuit = a.user
        finishRound(t, t.other(a), t.roundPoints)
        return true
    }

    private fun next(t: Table): Boolean {
        if (t.over || t.round.finishedAt == null) return false
        clearDisplay(t)
        deal(t, (t.round.roundNumber ?: 0) + 1, t.other(hand(t)))
        return true
    }

    /** The player waiting on an opponent whose turn ran out ends the game (no winner in round 0). */
    private fun claim(t: Table, a: Account): Boolean {
        if (t.over || turn(t) == a || System.currentTimeMillis() - t.turnSince < TURN_SECONDS * 1000L) return false
        t.game.abandonedAt = Date()
        if (t.round.finishedAt == null) t.round.finishedAt = Date()
        endGame(t, if (t.round.roundNumber != 0) a else null)
        return true
    }

    /** The bot answers calls (quiero with a good hand), calls envido with 30 or more, and plays a card. */
    private fun botTurn(t: Table): Boolean {
        val bot = t.players.find { it.user.isBot } ?: return false
        if (t.over || t.round.finishedAt != null || turn(t) != bot) return false
        val open = open(t)
        if (open != null) {
            val yes = if (open.type in ENVIDO) envido(t, bot) >= (if (open.type == Challenge.FALTA_ENVIDO) 30 else 27)
            else cards(t, bot).minus(played(t, bot).toSet()).any { rank(it) <= 5 } ||
                t.tricks.any { it.trickWinner?.id == bot.id }
            return answer(t, bot, yes)
        }
        if (envido(t, bot) >= 30 && challenge(t, bot, Challenge.ENVIDO)) return true
        val left = cards(t, bot).minus(played(t, bot).toSet())
        val trick = t.tricks.last()
        val theirs = if (isHand(t, bot)) trick.otherUserCardPlayed else trick.handUserCardPlayed
        val pick = if (theirs == null) left.minByOrNull { rank(it) }
        else left.filter { rank(it) < rank(theirs) }.maxByOrNull { rank(it) } ?: left.maxByOrNull { rank(it) }
        return card(t, bot, pick)
    }
}
