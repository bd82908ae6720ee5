// Stand-in for the game's server: prelounge and its daily gift, lounges, challenges (invite,
// accept, reject) and tournaments. Each change is published on the hub as the screens read it:
// "lounge/<stake>": lounge-entry-add, lounge-entry-remove; "users/<id>": invite, accept,
// accept-confirmation, reject; the data is always a LoungeEntry.
package com.norranix.naipesnegros.standin

import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.model.Prelounge
import com.norranix.naipesnegros.model.Tournament
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.GameResponse
import com.norranix.naipesnegros.model.response.LoungeResponse
import com.norranix.naipesnegros.model.response.PreloungeResponse
import com.norranix.naipesnegros.model.response.TournamentRankingResponse
import com.norranix.naipesnegros.model.response.TournamentResponse
import com.norranix.naipesnegros.model.response.TournamentStatsResponse
import java.util.Date
import java.util.concurrent.TimeUnit

internal object Lobby {
    private val state get() = StandInServer.state
    private val gson get() = StandInServer.gson

    private fun publish(topic: String, type: String, entry: LoungeEntry) =
        StandInServer.hub.publish(topic, type, gson.toJson(entry))

    /** Counts for the menus; the first call of a day also gives and reports the daily gift. */
    fun prelounge(req: Req): Res {
        val tournament = req.q("tournament") == "true"
        val day = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
        var gift = 0
        if (req.me.giftDay != day) {
            req.me.giftDay = day
            gift = Accounts.GIFT
            req.me.user.coins = (req.me.user.coins ?: 0) + gift
        }
        val since = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)
        val counts = Prelounge(
            connected = state.accounts.values.count { !it.user.isBot && !it.away && it.lastSeen >= since },
            inLounge = state.lounge.count { (it.isTournament == true) == tournament },
            playing = state.tables.values.filter { it.game.userWon == null && it.game.abandonedAt == null }
                .sumOf { t -> listOf(t.host, t.guest).count { !it.user.isBot } }
        )
        return json(PreloungeResponse(gift, counts))
    }

    fun lounge(req: Req): Res {
        val stake = req.id()
        return json(LoungeResponse(req.token, ArrayList(state.lounge.filter { it.stake == stake && it.isTournament != true }), "lounge/$stake"))
    }

    private fun removeEntry(account: Account, tournament: Boolean) {
        state.lounge.filter { it.user.id == account.id && (it.isTournament == true) == tournament }.forEach {
            state.lounge.remove(it)
            if (!tournament) publish("lounge/${it.stake}", "lounge-entry-remove", it)
        }
    }

    private fun addEntry(account: Account, stake: Int, tournament: Boolean) {
        if (state.lounge.any { it.user.id == account.id && it.stake == stake && (it.isTournament == true) == tournament }) return
        removeEntry(account, tournament)
        val entry = LoungeEntry(account.user, stake, null, tournament)
        state.lounge.add(0, entry)
        if (!tournament) publish("lounge/$stake", "lounge-entry-add", entry)
    }

    fun createLounge(req: Req): Res {
        val stake = req.id()
        val tournament = req.q("tournament") == "true"
        if (!tournament && stake > (req.me.user.coins ?: 0)) return fail("No tienes suficientes monedas para ingresar a esta sala.")
        addEntry(req.me, stake, tournament)
        return ok()
    }

    fun deleteLounge(req: Req): Res {
        val tournament = req.q("tournament") == "true"
        removeEntry(req.me, tournament)
        if (tournament) state.invites.removeAll { it.tournament && (it.from == req.me || it.to == req.me) }
        return ok()
    }

    /** Presence: pinLounge() when the app goes to the background, pinLounge(true) when it returns. */
    fun pin(req: Req): Res {
        req.me.away = req.q("active") != "true"
        return ok()
    }

    fun invite(req: Req): Res {
        val stake = req.q("stake")?.toIntOrNull() ?: 0
        val to = state.accounts[req.id()]?.takeIf { it != req.me && !it.user.isBot } ?: return fail("El jugador ya no está disponible.")
        if ((req.me.user.coins ?: 0) < stake) return fail("No tienes suficientes monedas para enviar este desafío.")
        if ((to.user.coins ?: 0) < stake) return fail("El jugador no tiene suficientes monedas para este desafío.")
        state.invites.removeAll { it.from == req.me }
        state.invites.add(Invite(req.me, to, stake, false))
        publish("users/${to.id}", "invite", LoungeEntry(req.me.user, stake, null, false))
        return ok()
    }

    fun reject(req: Req): Res {
        val invite = state.invites.find { it.from.id == req.id() && it.to == req.me } ?: return fail("El desafío ya no está disponible.")
        state.invites.remove(invite)
        publish("users/${invite.from.id}", "reject", LoungeEntry(req.me.user, invite.stake, null, invite.tournament))
        return ok()
    }

    /**
     * accept(id): the challenged player accepts id's challenge; the game is made and id hears
     * "accept" with its gameId. accept(id, create = true, game): id's accept reached the
     * challenger, who takes the game; id hears "accept-confirmation".
     */
    fun accept(req: Req): Res {
        if (req.q("create") == "true") {
            val table = req.q("game")?.toIntOrNull()?.let { state.tables[it] }
                ?: state.tables.values.lastOrNull { t -> t.players.any { it.id == req.id() } && t.players.contains(req.me) }
            if (table == null || !table.players.contains(req.me)) return fail("La partida ya no está disponible.")
            val tournament = table.game.hostTournament != null
            publish("users/${req.id()}", "accept-confirmation", LoungeEntry(req.me.user, table.stake, table.id, tournament))
            return ok(GameResponse().apply { game = table.game; token = req.token })
        }
        val invite = state.invites.find { it.from.id == req.id() && it.to == req.me } ?: return fail("El desafío ya no está disponible.")
        if (!invite.tournament && listOf(invite.from, invite.to).any { (it.user.coins ?: 0) < invite.stake })
            return fail("No hay suficientes monedas para este desafío.")
        state.invites.remove(invite)
        val table = newTable(invite.from, invite.to, if (invite.tournament) 0 else invite.stake, invite.tournament)
        publish("users/${invite.from.id}", "accept", LoungeEntry(req.me.user, invite.stake, table.id, invite.tournament))
        return ok(GameResponse().apply { game = table.game; token = req.token })
    }

    /** A game between two accounts; the stake is taken from both and the lounge entries go. */
    private fun newTable(host: Account, guest: Account, stake: Int, tournament: Boolean): Table {
        for (player in listOf(host, guest)) {
            player.user.coins = (player.user.coins ?: 0) - stake
            removeEntry(player, false)
            removeEntry(player, true)
        }
        return Tables.create(host, guest, stake, if (tournament) host.tournament else null, if (tournament) guest.tournament else null)
    }

    private fun openTournament(account: Account) = account.tournament?.takeIf { it.finishedAt == null }

    fun createTournament(req: Req): Res {
        val stake = req.id()
        openTournament(req.me)?.let {
            return if (it.stake == stake) ok(TournamentResponse(it)) else fail("Ya estás participando en un torneo de ${it.stake} monedas.")
        }
        if ((req.me.user.coins ?: 0) < stake) return fail("No tienes suficientes monedas para ingresar a este torneo.")
        req.me.user.coins = (req.me.user.coins ?: 0) - stake
        req.me.tournament = Tournament(stake = stake)
        return ok(TournamentResponse(req.me.tournament))
    }

    fun tournament(req: Req): Res {
        val tournament = openTournament(req.me)?.takeIf { it.stake == req.id() }
        return if (tournament != null) ok(TournamentResponse(tournament)) else json(TournamentResponse(null))
    }

    fun tournamentStats(req: Req) =
        json(TournamentStatsResponse(req.me.tournamentsPlayed, req.me.user.tournamentsWon ?: 0, req.me.secondPlaces, req.token, "tournaments"))

    /**
     * Another player searching at the same stake is invited ("invite" to him, who accepts it);
     * otherwise the caller waits, or with bot = true plays the stand-in's bot at once ("accept").
     */
    fun findTournamentMatch(req: Req): Res {
        val stake = req.q("stake")?.toIntOrNull() ?: 0
        val tournament = openTournament(req.me)?.takeIf { it.stake == stake }
            ?: return fail("No estás inscripto en un torneo de $stake monedas.")
        if (req.q("bot") == "true") {
            val bot = Accounts.create(User(username = "Bot ${Accounts.ids.get() + 1}", gender = "m"), "", true, 0, bot = true)
            state.invites.removeAll { it.tournament && (it.from == req.me || it.to == req.me) }
            val table = newTable(req.me, bot, 0, true)
            publish("users/${req.me.id}", "accept", LoungeEntry(bot.user, tournament.stake, table.id, true))
            return ok()
        }
        val waiting = state.lounge.firstOrNull { e ->
            e.isTournament == true && e.stake == stake && e.user.id != req.me.id &&
                state.accounts[e.user.id]?.let { openTournament(it) } != null
        }
        if (waiting == null) {
            addEntry(req.me, stake, true)
            return ok()
        }
        val other = state.accounts[waiting.user.id]!!
        state.invites.removeAll { it.tournament && (it.from == req.me || it.to == other) }
        state.invites.add(Invite(req.me, other, stake, true))
        publish("users/${other.id}", "invite", LoungeEntry(req.me.user, stake, null, true))
        return ok()
    }

    /** Moves [account]'s tournament on after a game it won or lost against [opponent]. */
    fun tournamentResult(account: Account, opponent: User, won: Boolean): Tournament? {
        val t = openTournament(account) ?: return null
        val round = listOf(t.isWinnerFirstRound, t.isWinnerSecondRound, t.isWinnerThirdRound, t.isWinnerFourthRound).count { it != null }
        val finished = if (!won || round == 4) Date() else null
        var next = when (round) {
            0 -> t.copy(firstRoundOpponentUser = opponent, isWinnerFirstRound = won)
            1 -> t.copy(secondRoundOpponentUser = opponent, isWinnerSecondRound = won)
            2 -> t.copy(thirdRoundOpponentUser = opponent, isWinnerThirdRound = won)
            3 -> t.copy(fourthRoundOpponentUser = opponent, isWinnerFourthRound = won)
            else -> t.copy(fifthRoundOpponentUser = opponent, isWinner = won, isSecondPlace = !won)
        }
        next.finishedAt = finished
        if (finished != null) account.tournamentsPlayed++
        if (round == 4 && won) {
            account.user.tournamentsWon = (account.user.tournamentsWon ?: 0) + 1
            account.user.coins = (account.user.coins ?: 0) + t.stake * 4
        }
        if (round == 4 && !won) account.secondPlaces++
        account.tournament = next
        return next
    }

    /** The players in the ranking's order, each user's position set to his place in it. */
    fun ranked() = state.accounts.values.filter { !it.user.isBot }
        .sortedWith(compareByDescending<Account> { it.user.tournamentsWon ?: 0 }.thenBy { it.user.username })
        .onEachIndexed { i, a -> a.user.position = i + 1 }

    fun ranking(req: Req): Res {
        val ranking = ranked()
        return json(TournamentRankingResponse(ArrayList(ranking.map { it.user }), ranking.indexOf(req.me) + 1, req.me.tournamentsPlayed))
    }
}
