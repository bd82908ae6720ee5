package com.norranix.naipesnegros

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.fragment.StartFragment
import com.norranix.naipesnegros.fragment.HomeFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start under Robolectric, its host here (not one of the tests: `mvn test -Dtest=StartApp`,
 * see the README). Starts the stand-in server, launches MainActivity through App and the manifest,
 * prints each screen the navigation host shows and draws the last one to target/start.png.
 * With -Demail=… -Dpassword=… it first makes that account on the stand-in and starts logged in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Clears server state, the stored login and currentUser before the activity reads them.
        TestSupport.freshStart()
        System.getProperty("email")?.let { email ->
            com.norranix.naipesnegros.standin.StandInServer.addAccount(
                email, System.getProperty("password") ?: "secret", email.substringBefore('@'))
            TestSupport.logIn(email)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // Registered before setup() so the first screen's view is reported; true extends this to
        // fragments nested in the navigation host.
        controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                    if (f !is NavHostFragment) println("Screen: ${f.javaClass.simpleName}")
                }
            }, true)
        val activity = controller.setup().get()
        // Start is the first screen without a stored login and Home the first with one; either
        // ends the wait.
        TestSupport.waitUntil(15_000) {
            val screen = TestSupport.screen(activity)
            screen is StartFragment || screen is HomeFragment
        }
        val view = activity.window.decorView
        // coerceAtLeast(1) because createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Drawn to ${file.absolutePath}")
    }
}
