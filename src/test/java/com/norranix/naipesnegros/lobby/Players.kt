package com.norranix.naipesnegros.lobby

import android.app.ActivityManager
import android.util.Base64
import com.google.firebase.messaging.RemoteMessage
import com.norranix.naipesnegros.model.LoungeEntry
import com.norranix.naipesnegros.service.CustomFirebaseMessagingService
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.LobbyRoomFragment
import com.norranix.naipesnegros.fragment.TableFragment
import com.norranix.naipesnegros.fragment.TableFragmentArgs
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.standin.StandInServer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A player on the stand-in with its own account and token; the second player talks HTTP only. */
class Player(val user: User, private val token: String) {
    val id get() = user.id!!

    fun call(method: String, path: String): JsonObject {
        // OkHttp refuses a body on GET and requires one on POST, so every other method sends an
        // empty body.
        val body = if (method == "GET") null else ByteArray(0).toRequestBody()
        val request = Request.Builder().url(StandInServer.BASE_URL + path).method(method, body)
            .header("Authorization", "Bearer $token").build()
        // `use` closes the response after its body is read once; a reply that is not a JSON object
        // throws here.
        return client.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    /** Names in the lounge of [stake] as this player's own lounge call lists them. */
    fun lounge(stake: Int) = call("GET", "api/lounge/$stake").getAsJsonArray("loungeEntries")
        .map { it.asJsonObject["user"].asJsonObject["username"].asString }

    companion object {
        /**
         * One client is shared by all players, so its connection pool and threads are reused
         * across calls.
         */
        private val client = OkHttpClient()

        fun create(name: String, coins: Int = 100): Player {
            val user = StandInServer.addAccount("$name@example.com", "secret1", name, coins = coins)
            return Player(user, StandInServer.tokenFor("$name@example.com"))
        }
    }
}

/** The app started logged in as [player], on Home; today's gift is taken first so no notice shows. */
fun launchAs(player: Player): ActivityController<MainActivity> {
    // This must come before the launch, so the app's own call finds today's gift already taken.
    player.call("GET", "api/prelounge")
    TestSupport.logIn(player.user.email!!)
    val controller = TestSupport.launchMain()
    TestSupport.waitForScreen<HomeFragment>(controller.get())
    return controller
}

/** The reply held on [path] comes only once the player is on [T]; the app stays there. */
inline fun <reified T : Fragment> releaseAndStayOn(activity: MainActivity, path: String) {
    // The reply is released only after [T] is showing, so it lands on a screen the player has
    // already left.
    TestSupport.waitForScreen<T>(activity)
    StandInServer.release(path)
    settle()
    assertTrue(TestSupport.screen(activity) is T)
}

/** Lets replies already under way arrive before the next step. */
fun settle() {
    // This waits 300 ms of wall-clock time, not looper time.
    val end = System.currentTimeMillis() + 300
    TestSupport.waitUntil { System.currentTimeMillis() > end }
}

/**
 * performClick returns false when no click listener is set, so `check` fails the test on a view
 * that ignores taps.
 */
fun click(root: View?, id: Int) = check(root!!.findViewById<View>(id).performClick())

fun text(root: View?, id: Int) = root!!.findViewById<TextView>(id).text.toString()

fun dialog(activity: MainActivity, tag: String) =
    activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment

/** The text of the dialog shown under [tag], or null. */
fun dialogText(activity: MainActivity, tag: String): String? =
    dialog(activity, tag)?.dialog?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.dialog_text)?.text?.toString()

fun clickInDialog(activity: MainActivity, tag: String, id: Int) = click(dialog(activity, tag)!!.dialog!!.window!!.decorView, id)

/** The id of the game the table screen was opened with. */
fun tableGameId(activity: MainActivity) =
    TableFragmentArgs.fromBundle(TestSupport.waitForScreen<TableFragment>(activity).requireArguments()).game?.id

/** Once the game is made, this player confirms [invited]'s accept; [invited]'s table opens with that game. */
fun Player.confirmsAcceptAndTableOpens(activity: MainActivity, invited: Player) {
    // The invited app's accept must have made the table before this player confirms.
    TestSupport.waitUntil { StandInServer.state.tables.isNotEmpty() }
    // This lets the invited player's own accept reply arrive before the confirmation.
    settle()
    assertTrue(call("POST", "api/accept/${invited.id}?create=true")["ok"].asBoolean)
    // `single()` also fails the test if more than one table was made.
    assertEquals(StandInServer.state.tables.keys.single(), tableGameId(activity))
}

fun gridNames(lobby: LobbyRoomFragment) = lobby.adapter?.loungeEntries?.map { it.user.username }.orEmpty()

/** Taps [name]'s cell in the lobby grid. */
fun tapPlayer(lobby: LobbyRoomFragment, name: String) {
    val grid = lobby.requireView().findViewById<RecyclerView>(R.id.recyclerView)
    // Without a real layout pass the grid has no view holders, so it is measured and laid out at
    // 1080x1920 by hand.
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    grid.layout(0, 0, 1080, 1920)
    // An absent name gives -1, and the `!!` below then fails the test.
    val position = lobby.adapter!!.loungeEntries.indexOfFirst { it.user.username == name }
    grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** The app leaves the screen and the system ranks its process as a background one. */
fun toBackground(controller: ActivityController<MainActivity>) {
    controller.pause().stop()
    val context = RuntimeEnvironment.getApplication()
    // Only this app's process is listed, so a lookup of its importance by uid sees it as cached, a
    // background rank.
    shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
        uid = context.applicationInfo.uid
        importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
    }))
}

/** A push as the Firebase stand-in hands it to the app's messaging service. */
fun push(entry: LoungeEntry, body: String) {
    val json = StandInServer.gson.toJson(entry)
    // The entry travels as Base64 of its JSON; Base64.DEFAULT wraps lines every 76 characters.
    Robolectric.setupService(CustomFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(
        "title" to "Desafío", "body" to body, "lounge_entry" to Base64.encodeToString(json.toByteArray(), Base64.DEFAULT)
    )))
}
