package com.norranix.naipesnegros

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.extension.getCurrentNavigationFragment
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.standin.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What the job tests share: a fresh stand-in server, a stored login, the app started as a person
 * starts it, and waiting for replies that arrive on network threads.
 */
object TestSupport {
    /** Starts the stand-in server (once per run), empties it and forgets the app's login. */
    fun freshStart() {
        StandInServer.start()
        StandInServer.reset()
        User.currentUser = null
        // commit, not apply, so prefs are already cleared when the next launch reads them.
        prefs().edit().clear().commit()
        // A device has an ANDROID_ID (Home registers its push token with it); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    /**
     * The file name must be the one the app reads, or logIn stores a token the app never sees.
     */
    fun prefs(): SharedPreferences =
        RuntimeEnvironment.getApplication().getSharedPreferences("naipesnegros", Context.MODE_PRIVATE)

    /** Stores the account's access token as a log-in would, so the app starts logged in. */
    fun logIn(email: String) {
        prefs().edit().putString("accessToken", StandInServer.tokenFor(email)).commit()
    }

    /** MainActivity through App and the manifest, created, started and resumed. */
    fun launchMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    fun screen(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.getCurrentNavigationFragment()

    /** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Replies posted from network threads run only when the main looper is idled, as here.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is checked before the deadline, so one met right at the end still
            // passes.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            // Gives network threads time to answer between idles.
            Thread.sleep(20)
        }
    }

    /** Waits until the navigation host shows a fragment of type [T], and returns it. */
    inline fun <reified T : Fragment> waitForScreen(activity: MainActivity, timeoutMs: Long = 10_000): T {
        waitUntil(timeoutMs) { screen(activity) is T }
        // Nothing idles between the two calls, so this returns the fragment the wait just saw.
        return screen(activity) as T
    }
}
