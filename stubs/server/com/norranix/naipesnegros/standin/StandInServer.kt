// Stand-in for the game's server (REST API, OAuth, picture upload, SSE hub, payment page): a small
// in-memory server on the loopback address of Config.properties that the app's own code and the tests talk to.
package com.norranix.naipesnegros.standin

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.norranix.naipesnegros.di.Exclude
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.ErrorResponse
import com.norranix.naipesnegros.model.response.RestResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.lang.reflect.Type
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties
import java.util.TimeZone
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The keys register and edit profile answer as errors; SignUpFragment shows each as the string
 * resource of that name (res/values/strings.xml):
 * error_email_invalid, error_email_taken, error_username_empty, error_username_taken,
 * error_password_short.
 */
object StandInServer {
    /** Where Config.properties points the app: BaseUrl (ImagesUrl and MercureUrl are on it too). */
    val BASE_URL: String get() = config.getProperty("BaseUrl")
    private val PORT get() = URI(BASE_URL).port

    /** Gson as NetModule sets it up (@Exclude skipped); Dates go out as ISO 8601 with milliseconds. */
    internal val gson: Gson = GsonBuilder()
        .setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Exclude::class.java) != null
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .registerTypeAdapter(Date::class.java, IsoDates)
        .create()

    private object IsoDates : JsonSerializer<Date>, JsonDeserializer<Date> {
        private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        override fun serialize(d: Date, t: Type, c: JsonSerializationContext) = JsonPrimitive(format().format(d))
        override fun deserialize(j: JsonElement, t: Type, c: JsonDeserializationContext): Date? =
            try { format().parse(j.asString) } catch (e: Exception) { null }
    }

    /** All state is read and changed under this lock. */
    internal val lock = Any()
    internal var state = State()
    internal val hub = Hub()
    private var server: HttpServer? = null

    private val config: Properties by lazy {
        Properties().apply {
            File("src/main/assets/Config.properties").takeIf { it.exists() }?.inputStream()?.use { load(it) }
        }
    }
    internal val clientId get() = config.getProperty("ClientId", "naipesnegros-android")
    internal val clientSecret get() = config.getProperty("ClientSecret", "naipesnegros-secret")

    /** The mails the server would have sent (verification links, new passwords, contact messages). */
    val mails: List<String> get() = synchronized(lock) { state.mails.toList() }

    /** Starts listening once; a server left by another class loader (Robolectric sandbox) is stopped first. */
    @Synchronized
    fun start() {
        if (server != null) return
        (System.getProperties()[STOP_KEY] as? Runnable)?.run()
        val http = bind()
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        System.getProperties()[STOP_KEY] = Runnable { hub.closeAll(); http.stop(0); server = null }
    }

    /**
     * The port is fixed by Config.properties, so a second test JVM waits (up to 20 minutes) until
     * the first one has ended instead of failing.
     */
    private fun bind(): HttpServer {
        val deadline = System.currentTimeMillis() + 20 * 60_000
        while (true) {
            try {
                return HttpServer.create(InetSocketAddress(URI(BASE_URL).host, PORT), 50)
            } catch (e: BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                println("stand-in server: port $PORT is busy (another test run?), waiting")
                Thread.sleep(5_000)
            }
        }
    }

    /**
     * Forgets every account, game, lounge, upload, payment and mail. Ids keep counting, so an event
     * stream a finished test left open never hears about the next test's users.
     */
    fun reset() {
        synchronized(lock) { state = State() }
        held.keys.toList().forEach(::release)
    }

    /** Replies to paths that start with a held prefix are made, then wait until [release]: a slow network. */
    private val held = ConcurrentHashMap<String, CountDownLatch>()

    fun hold(pathPrefix: String) {
        held[pathPrefix] = CountDownLatch(1)
    }

    fun release(pathPrefix: String) {
        held.remove(pathPrefix)?.countDown()
    }

    fun addAccount(
        email: String, password: String, username: String, verified: Boolean = true, coins: Int = 100,
        facebookId: String? = null
    ): User = synchronized(lock) {
        Accounts.create(User(username = username, email = email, facebookId = facebookId), password, verified, coins).user
    }

    /** An access token for the account, as the password grant gives it. */
    fun tokenFor(email: String): String = synchronized(lock) {
        Accounts.issue(checkNotNull(state.accounts.values.find { it.user.email == email }) { "no account $email" })["access_token"] as String
    }

    /** The billing stand-in's only way to mark a coin package paid. */
    fun markPaid(coinPackageId: Int) {
        synchronized(lock) { state.paid.add(coinPackageId) }
    }

    private const val STOP_KEY = "naipesnegros.standin.stop"

    private class Route(val method: String, val pattern: Regex, val handler: (Req) -> Res)

    private fun r(method: String, pattern: String, handler: (Req) -> Res) = Route(method, Regex(pattern), handler)

    /** Every path and verb of network.RestApi, plus the verification link, the pictures and the payment page. */
    private val routes = listOf(
        r("POST", "oauth/v2/token", Accounts::token),
        r("POST", "register", Accounts::register),
        r("GET", "verify/([^/]+)", Accounts::verify),
        r("POST", "recover", Accounts::recover),
        r("POST", "contact", Accounts::contact),
        r("POST", "upload", Accounts::upload),
        r("GET", "imgs/(.+)", Accounts::image),
        r("GET", "payment", Accounts::payment),
        r("GET", "api/enabled", Accounts::enabled),
        r("GET", "api/user", Accounts::user),
        r("PUT", "api/user", Accounts::editProfile),
        r("POST", "api/device-token", Accounts::deviceToken),
        r("GET", "api/coins/packages", Accounts::coinPackages),
        r("GET", "api/coins/value", Accounts::coinValue),
        r("POST", "api/coins/exchange", Accounts::exchange),
        r("GET", "api/prelounge", Lobby::prelounge),
        r("POST", "api/lounge/pin", Lobby::pin),
        r("GET", "api/lounge/(-?\\d+)", Lobby::lounge),
        r("POST", "api/lounge/(-?\\d+)", Lobby::createLounge),
        r("DELETE", "api/lounge", Lobby::deleteLounge),
        r("POST", "api/invite/(-?\\d+)", Lobby::invite),
        r("POST", "api/reject/(-?\\d+)", Lobby::reject),
        r("POST", "api/accept/(-?\\d+)", Lobby::accept),
        r("POST", "api/tournament/(-?\\d+)", Lobby::createTournament),
        r("GET", "api/tournament/(-?\\d+)", Lobby::tournament),
        r("GET", "api/tournament-stats", Lobby::tournamentStats),
        r("POST", "api/tournament-match", Lobby::findTournamentMatch),
        r("GET", "api/tournament-ranking", Lobby::ranking),
        r("POST", "api/game/(\\d+)/start", Tables::start),
        r("POST", "api/game/(\\d+)/ready", Tables::ready),
        r("POST", "api/game/(\\d+)/play", Tables::play),
        r("POST", "api/game/(\\d+)/message", Tables::message)
    )

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            val query = parseParams(ex.requestURI.rawQuery)
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val account = synchronized(lock) { token?.let { state.tokens[it] }?.let { state.accounts[it] } }
            if (path == ".well-known/mercure" && ex.requestMethod == "GET") {
                if (account == null) send(ex, unauthorized()) else hub.subscribe(ex, query["topic"].orEmpty())
                return
            }
            val body = ex.requestBody.readBytes()
            val route = routes.find { it.method == ex.requestMethod && it.pattern.matches(path) }
            val res = when {
                path.startsWith("api/") && account == null -> unauthorized()
                route == null -> json(mapOf("error" to "not_found"), 404)
                else -> synchronized(lock) {
                    account?.lastSeen = System.currentTimeMillis()
                    Lobby.ranked() // every user sent carries his position
                    val groups = route.pattern.matchEntire(path)!!.groupValues.drop(1)
                    route.handler(Req(ex, path, query, body, account, token, groups))
                }
            }
            held.entries.find { path.startsWith(it.key) }?.value?.await(30, TimeUnit.SECONDS)
            send(ex, res)
        } catch (e: Exception) {
            e.printStackTrace()
            try { send(ex, json(mapOf("error" to e.toString()), 500)) } catch (ignored: Exception) {}
        }
    }

    private fun unauthorized() = json(mapOf("error" to "invalid_token", "error_description" to "Bearer token missing or unknown"), 401)

    private fun send(ex: HttpExchange, res: Res) {
        res.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.add("Content-Type", res.type)
        ex.sendResponseHeaders(res.status, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        if (res.body.isNotEmpty()) ex.responseBody.write(res.body)
        ex.close()
    }
}

/** Starts the stand-in alone and keeps it running. */
fun main() {
    StandInServer.start()
    println("Stand-in game server on ${StandInServer.BASE_URL}")
    Thread.currentThread().join()
}

internal fun parseParams(raw: String?): Map<String, List<String>> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        val k = it.substringBefore('=')
        val v = it.substringAfter('=', "")
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }.groupBy({ it.first }, { it.second })

/** One request as the handlers see it: path groups, query, form or JSON body and the caller's account. */
internal class Req(
    val exchange: HttpExchange, val path: String, val query: Map<String, List<String>>, val body: ByteArray,
    val account: Account?, val token: String?, val groups: List<String>
) {
    val me: Account get() = account!!
    private val form by lazy { parseParams(String(body, Charsets.UTF_8)) }
    fun q(name: String) = query[name]?.firstOrNull()
    fun f(name: String) = form[name]?.firstOrNull()
    fun id(i: Int = 0) = groups[i].toInt()
    fun <T> json(type: Class<T>): T? =
        try { StandInServer.gson.fromJson(String(body, Charsets.UTF_8), type) } catch (e: Exception) { null }
}

internal class Res(val status: Int, val type: String, val body: ByteArray, val headers: Map<String, String> = emptyMap())

internal fun json(value: Any?, status: Int = 200) =
    Res(status, "application/json; charset=utf-8", StandInServer.gson.toJson(value).toByteArray(Charsets.UTF_8))

internal fun <T : RestResponse> ok(response: T): Res = json(response.apply { ok = true })

internal fun ok() = ok(RestResponse())

/** A refused request: 200 with ok false and the reasons, as the screens read them. */
internal fun fail(vararg messages: String) = json(RestResponse().apply {
    ok = false
    errors = ArrayList(messages.map { m -> ErrorResponse().apply { message = m } })
})

internal fun html(text: String, status: Int = 200, headers: Map<String, String> = emptyMap()) = Res(
    status, "text/html; charset=utf-8",
    "<html><head><title>$text</title></head><body>$text</body></html>".toByteArray(Charsets.UTF_8), headers
)
