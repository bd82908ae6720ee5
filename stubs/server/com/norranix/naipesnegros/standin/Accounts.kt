// Stand-in for the game's server: accounts (register, OAuth token, verification, profile,
// recover), pictures, coins, contact and the billing stand-in's payment page.
package com.norranix.naipesnegros.standin

import com.norranix.naipesnegros.model.CoinPackage
import com.norranix.naipesnegros.model.Contact
import com.norranix.naipesnegros.model.DeviceToken
import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.model.Tournament
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.CoinValueResponse
import com.norranix.naipesnegros.model.response.UploadFileResponse
import com.norranix.naipesnegros.model.response.UserResponse
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal class Account(val user: User, var password: String, var verified: Boolean) {
    val id: Int get() = user.id!!
    var lastSeen = 0L
    var away = false
    var giftDay: Long = -1
    val deviceTokens = mutableListOf<DeviceToken>()
    var tournament: Tournament? = null
    var tournamentsPlayed = 0
    var secondPlaces = 0
    var wins = 0
}

internal class Invite(val from: Account, val to: Account, val stake: Int, val tournament: Boolean)

internal class State {
    val accounts = linkedMapOf<Int, Account>()
    val tokens = hashMapOf<String, Int>()
    val refreshTokens = hashMapOf<String, Int>()
    val verifyCodes = hashMapOf<String, Int>()
    val images = hashMapOf<String, Pair<String, ByteArray>>()
    val paid = mutableSetOf<Int>()
    val mails = mutableListOf<String>()
    val lounge = mutableListOf<LoungeEntry>()
    val invites = mutableListOf<Invite>()
    val tables = linkedMapOf<Int, Table>()
}

internal object Accounts {
    /** Ids keep counting across reset(). */
    val ids = AtomicInteger()
    const val GIFT = 5
    const val COIN_VALUE = 10
    private val packages = listOf(CoinPackage(1, 10, 100), CoinPackage(2, 50, 400), CoinPackage(3, 100, 700))
    private val state get() = StandInServer.state

    fun create(from: User, password: String, verified: Boolean, coins: Int = 100, bot: Boolean = false): Account {
        val user = User(
            id = ids.incrementAndGet(), username = from.username, firstName = from.firstName, lastName = from.lastName,
            email = from.email, gender = from.gender ?: "m", age = from.age, chatEnabled = from.chatEnabled ?: true,
            alternateCards = from.alternateCards ?: false, alternateMode = from.alternateMode,
            voicesMode = from.voicesMode ?: 0, profilePicture = from.profilePicture, facebookId = from.facebookId,
            facebookProfilePicture = from.facebookProfilePicture, coins = coins, coinsEnabled = true,
            effectivityRatio = 0, gamesPlayed = 0, tournamentsWon = 0, isBot = bot
        )
        return Account(user, password, verified).also { state.accounts[user.id!!] = it }
    }

    fun byEmail(email: String?) = state.accounts.values.find { !it.user.isBot && it.user.email.equals(email, true) }

    fun issue(account: Account): Map<String, Any> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        state.tokens[access] = account.id
        state.refreshTokens[refresh] = account.id
        return mapOf("access_token" to access, "refresh_token" to refresh, "expires_in" to 3600, "token_type" to "bearer")
    }

    private fun mail(to: String?, subject: String, body: String) {
        state.mails.add("To: $to\nSubject: $subject\n\n$body")
        println("stand-in mail to $to: $subject: $body")
    }

    /** The OAuth token endpoint: password, refresh_token and the app's Facebook grant. */
    fun token(req: Req): Res {
        if (req.f("client_id") != StandInServer.clientId || req.f("client_secret") != StandInServer.clientSecret)
            return json(mapOf("error" to "invalid_client"), 400)
        val account = when (req.f("grant_type")) {
            "password" -> (byEmail(req.f("username")) ?: state.accounts.values.find { !it.user.isBot && it.user.username == req.f("username") })
                ?.takeIf { it.password == req.f("password") }
            "refresh_token" -> state.refreshTokens[req.f("refresh_token")]?.let { state.accounts[it] }
            FACEBOOK_GRANT -> req.f("access_token")?.removePrefix("fb-token-")
                ?.let { id -> state.accounts.values.find { it.user.facebookId == id } }
            else -> return json(mapOf("error" to "unsupported_grant_type"), 400)
        } ?: return json(mapOf("error" to "invalid_grant"), 400)
        return json(issue(account))
    }

    private const val FACEBOOK_GRANT = "https://api.backend.example/facebook_access_token"

    /** The error keys of [user]'s fields; [self] is the account being edited. */
    private fun problems(user: User, self: Account?): List<String> {
        val errors = mutableListOf<String>()
        val email = user.email.orEmpty()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) errors.add("error_email_invalid")
        else if (byEmail(email).let { it != null && it != self }) errors.add("error_email_taken")
        if (user.username.isNullOrBlank()) errors.add("error_username_empty")
        else if (state.accounts.values.any { it != self && it.user.username.equals(user.username, true) }) errors.add("error_username_taken")
        if (self == null || !user.plainPassword.isNullOrEmpty()) {
            if (user.plainPassword.orEmpty().length < 6) errors.add("error_password_short")
        }
        return errors
    }

    /** A new account starts unverified (one from Facebook is verified) and gets its link by mail. */
    fun register(req: Req): Res {
        val user = req.json(User::class.java) ?: return fail("error_email_invalid")
        problems(user, null).takeIf { it.isNotEmpty() }?.let { return fail(*it.toTypedArray()) }
        val account = create(user, user.plainPassword!!, user.facebookId != null)
        if (!account.verified) {
            val code = UUID.randomUUID().toString()
            state.verifyCodes[code] = account.id
            mail(user.email, "Verifica tu cuenta", "${StandInServer.BASE_URL}verify/$code")
        }
        return ok()
    }

    fun verify(req: Req): Res {
        val account = state.verifyCodes.remove(req.groups[0])?.let { state.accounts[it] }
            ?: return html("unknown link", 404)
        account.verified = true
        return html("verified")
    }

    fun enabled(req: Req) = json(UserResponse().apply { ok = req.me.verified; user = req.me.user })

    fun user(req: Req) = json(req.me.user)

    fun editProfile(req: Req): Res {
        val edit = req.json(User::class.java) ?: return fail("error_email_invalid")
        problems(edit, req.me).takeIf { it.isNotEmpty() }?.let { return fail(*it.toTypedArray()) }
        req.me.user.apply {
            username = edit.username; email = edit.email; alternateMode = edit.alternateMode
            firstName = edit.firstName ?: firstName; lastName = edit.lastName ?: lastName; gender = edit.gender ?: gender
            age = edit.age ?: age; chatEnabled = edit.chatEnabled ?: chatEnabled
            alternateCards = edit.alternateCards ?: alternateCards; voicesMode = edit.voicesMode ?: voicesMode
            edit.profilePicture?.let { profilePicture = it }
            edit.facebookProfilePicture?.let { facebookProfilePicture = it }
            edit.facebookId?.takeIf { id -> state.accounts.values.none { it.user.facebookId == id } }?.let { facebookId = it }
        }
        if (!edit.plainPassword.isNullOrEmpty()) req.me.password = edit.plainPassword!!
        return ok()
    }

    /** A new password replaces the old one and goes out by mail. */
    fun recover(req: Req): Res {
        val account = byEmail(req.f("email")) ?: return fail("El e-mail que ingresaste no se encuentra registrado.")
        account.password = UUID.randomUUID().toString().take(8)
        mail(account.user.email, "Tu nueva contraseña", "Tu nueva contraseña: ${account.password}")
        return ok()
    }

    fun contact(req: Req): Res {
        val contact = req.json(Contact::class.java)
        val errors = mutableListOf<String>()
        if (contact?.name.isNullOrBlank()) errors.add("Debes ingresar tu nombre.")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(contact?.email.orEmpty())) errors.add("Debes ingresar un e-mail válido.")
        if (contact?.message.isNullOrBlank()) errors.add("Debes ingresar un mensaje.")
        if (errors.isNotEmpty()) return fail(*errors.toTypedArray())
        mail("contacto", "Contacto de ${contact!!.name} <${contact.email}>", contact.message)
        return ok()
    }

    /** Multipart upload of the part "file"; the picture is then served under imgs/<publicId>. */
    fun upload(req: Req): Res {
        val boundary = req.exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"')?.takeIf { it.isNotEmpty() } ?: return json(UploadFileResponse(), 400)
        val part = multipartFile(req.body, boundary) ?: return json(UploadFileResponse(), 400)
        val publicId = "p${ids.incrementAndGet()}" + (part.first.substringAfterLast('.', "").takeIf { it.length in 1..4 }?.let { ".$it" } ?: "")
        state.images[publicId] = part.second to part.third
        return json(UploadFileResponse().apply { this.publicId = publicId })
    }

    /** (file name, content type, bytes) of the part named "file". */
    private fun multipartFile(body: ByteArray, boundary: String): Triple<String, String, ByteArray>? {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").firstNotNullOfOrNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            if (!head.contains("name=\"file\"")) return@firstNotNullOfOrNull null
            val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
            Triple(name, type, part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    fun image(req: Req): Res {
        val (type, bytes) = state.images[req.groups[0]] ?: return json(mapOf("error" to "not_found"), 404)
        return Res(200, type, bytes)
    }

    /**
     * The billing stand-in at Config.paymentUrl(): "payment?coinPackageId=N" answers 200 and the
     * text "paid" only once a test called markPaid(N), otherwise 402 and "unpaid"; the header
     * X-Payment-Status says the same. A paid page loaded with a Bearer token credits the coins.
     */
    fun payment(req: Req): Res {
        val pack = packages.find { it.id == req.q("coinPackageId")?.toIntOrNull() } ?: return html("unpaid", 402, mapOf("X-Payment-Status" to "unpaid"))
        if (pack.id !in state.paid) return html("unpaid", 402, mapOf("X-Payment-Status" to "unpaid"))
        req.account?.user?.let { it.coins = (it.coins ?: 0) + pack.coins }
        return html("paid", 200, mapOf("X-Payment-Status" to "paid"))
    }

    fun deviceToken(req: Req): Res {
        val token = req.json(DeviceToken::class.java)?.takeIf { !it.token.isNullOrBlank() } ?: return fail("Token inválido.")
        req.me.deviceTokens.removeAll { it.deviceId == token.deviceId }
        req.me.deviceTokens.add(token)
        return ok()
    }

    fun coinPackages(req: Req) = json(packages)

    fun coinValue(req: Req) = json(CoinValueResponse(COIN_VALUE))

    /** A withdrawal request: the coins leave the account at once. */
    fun exchange(req: Req): Res {
        val coins = req.q("coins")?.toIntOrNull() ?: return fail("Debes ingresar la cantidad de monedas que deseas canjear.")
        if (coins <= 0) return fail("Debes ingresar la cantidad de monedas que deseas canjear.")
        if (coins > (req.me.user.coins ?: 0)) return fail("No tienes suficientes monedas.")
        req.me.user.coins = (req.me.user.coins ?: 0) - coins
        return ok()
    }
}
