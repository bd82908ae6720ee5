/*
 * Drives the account screens end to end under Robolectric against StandInServer. Each test seeds
 * accounts, launches MainActivity, clicks and types into fragment views, and then waits on the
 * main looper until a screen, an alert text, a stored token or the server's state shows the
 * expected result. setUp resets the server, the stored login and currentUser before every test, so
 * the tests depend on nothing from each other. The private helpers build the common paths:
 * loginOptions starts logged out on the options screen, logInWith continues through the e-mail
 * form, and pickAvatar answers the gallery or camera chooser. Replies arrive on network threads,
 * so checks follow waitUntil rather than the click directly.
 */
package com.norranix.naipesnegros.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.TestSupport.waitForScreen
import com.norranix.naipesnegros.TestSupport.waitUntil
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.fragment.ContactFragment
import com.norranix.naipesnegros.fragment.FacebookLinkAccountFragment
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.LoginErrorFragment
import com.norranix.naipesnegros.fragment.LoginFragment
import com.norranix.naipesnegros.fragment.LoginOptionsFragment
import com.norranix.naipesnegros.fragment.ProfileNotFoundFragment
import com.norranix.naipesnegros.fragment.RecoverFragment
import com.norranix.naipesnegros.fragment.SignUpFragment
import com.norranix.naipesnegros.fragment.StartFragment
import com.norranix.naipesnegros.lobby.click
import com.norranix.naipesnegros.lobby.clickInDialog
import com.norranix.naipesnegros.lobby.dialogText
import com.norranix.naipesnegros.lobby.releaseAndStayOn
import com.norranix.naipesnegros.lobby.text
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.standin.StandInServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Opening the app, the start screen, logging in, recovering, Facebook, the profile form and contact. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Runs before each test, so every test starts with an empty server, no access token and no
     * currentUser.
     */
    @Before
    fun setUp() {
        TestSupport.freshStart()
    }

    /**
     * Calls setText on the field, which fires its TextWatchers just as typing would. The double
     * bang fails the test at once if the fragment has no view.
     */
    private fun type(root: View?, id: Int, value: String) = root!!.findViewById<EditText>(id).setText(value)

    /**
     * Reads the server's own copy of an account by e-mail. first throws when no account matches,
     * which fails the test.
     */
    private fun account(email: String) = StandInServer.state.accounts.values.first { it.user.email == email }.user

    /**
     * Gives the text of the open AlertMessageDialog, or null while none is showing, as the safe
     * calls on it show.
     */
    private fun alert(activity: MainActivity) = dialogText(activity, "AlertMessageDialog")

    private fun accept(activity: MainActivity) = clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)

    /** A new start of the app with no login, on the login options. */
    private fun loginOptions(): Pair<MainActivity, LoginOptionsFragment> {
        // The prefs and currentUser are cleared here as well as in setUp, so a test can start the
        // app again logged out after an earlier login in that same test.
        TestSupport.prefs().edit().clear().commit()
        User.currentUser = null
        val activity = TestSupport.launchMain().get()
        // For a logged-out launch Start comes first, and Play leads on to the login options.
        click(waitForScreen<StartFragment>(activity).view, R.id.playButton)
        // waitForScreen takes LoginOptionsFragment from the declared return type.
        return activity to waitForScreen(activity)
    }

    private fun logInWith(email: String, password: String): MainActivity {
        val (activity, options) = loginOptions()
        click(options.view, R.id.emailLoginButton)
        val login = waitForScreen<LoginFragment>(activity)
        type(login.view, R.id.emailEditText, email)
        type(login.view, R.id.passwordEditText, password)
        click(login.view, R.id.sendButton)
        return activity
    }

    /**
     * The terms checkbox is a compound view, and its inner checkboxButton is the part that takes
     * the click.
     */
    private fun acceptTerms(form: View?) = click(form!!.findViewById(R.id.termsCheckbox), R.id.checkboxButton)

    /** Picks item [item] of the avatar chooser and answers the request it starts with [result]. */
    private fun pickAvatar(activity: MainActivity, form: View?, item: Int, action: String, result: Intent) {
        click(form, R.id.avatarButton)
        // Item 0 is the gallery and item 1 is the camera, matching the actions the callers expect:
        // ACTION_GET_CONTENT and ACTION_IMAGE_CAPTURE.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        // Robolectric records the request instead of opening another app, so the test can check
        // which intent the chooser started.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // Hands result back to the activity as if the picker had returned it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /**
     * An 8 by 8 bitmap, enough to encode as a PNG or to pass as the camera's data extra.
     */
    private fun bitmap() = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

    @Test
    fun openingTheAppResumesAStoredLoginElseShowsStart() {
        // An account on the server is not a login by itself: with no stored token, the app shows
        // Start.
        StandInServer.addAccount("ana@example.com", "secret1", "ana")
        waitForScreen<StartFragment>(TestSupport.launchMain().get())
        // A token the server does not recognise also ends on Start rather than Home.
        TestSupport.prefs().edit().putString("accessToken", "forgotten").commit()
        waitForScreen<StartFragment>(TestSupport.launchMain().get())
        // A valid token makes the launch go Home with currentUser filled, which the username check
        // confirms.
        TestSupport.logIn("ana@example.com")
        waitForScreen<HomeFragment>(TestSupport.launchMain().get())
        assertEquals("ana", User.currentUser?.username)
    }

    @Test
    fun startTogglesSoundOpensLinksAndContactAndPlays() {
        val activity = TestSupport.launchMain().get()
        val start = waitForScreen<StartFragment>(activity)
        // volume is private in MainActivity, so reflection reads it. Sound off should give 0 and
        // sound on 0.2, with the same flag stored in the prefs.
        val volume = MainActivity::class.java.getDeclaredField("volume").apply { isAccessible = true }
        click(start.view, R.id.soundButton)
        assertFalse(TestSupport.prefs().getBoolean("sound", true))
        assertEquals(0f, volume.getFloat(activity))
        click(start.view, R.id.soundButton)
        assertTrue(TestSupport.prefs().getBoolean("sound", false))
        assertEquals(0.2f, volume.getFloat(activity))

        // Each social button starts an activity whose data is BASE_URL followed by that network's
        // path. Robolectric records the start instead of leaving the app.
        for ((id, path) in listOf(R.id.facebookButton to "facebook", R.id.twitterButton to "twitter", R.id.instagramButton to "instagram")) {
            click(start.view, id)
            assertEquals("${StandInServer.BASE_URL}$path", shadowOf(activity).nextStartedActivity.dataString)
        }
        click(start.view, R.id.contactButton)
        click(waitForScreen<ContactFragment>(activity).view, R.id.backButton)
        click(waitForScreen<StartFragment>(activity).view, R.id.playButton)
        click(waitForScreen<LoginOptionsFragment>(activity).view, R.id.backButton)

        // Logged in: "create profile" logs out first; play goes Home.
        val ana = StandInServer.addAccount("ana@example.com", "secret1", "ana")
        TestSupport.logIn("ana@example.com")
        // Setting both the token and currentUser makes the running app behave as logged in without
        // a relaunch.
        User.currentUser = ana
        click(waitForScreen<StartFragment>(activity).view, R.id.createProfileButton)
        // Create profile logs out first: the options screen shows its new-player prompt, and both
        // the token and currentUser are gone.
        assertEquals("¿Eres nuevo?", text(waitForScreen<LoginOptionsFragment>(activity).view, R.id.dialogText))
        assertNull(TestSupport.prefs().getString("accessToken", null))
        assertNull(User.currentUser)
        click(TestSupport.screen(activity)!!.view, R.id.backButton)
        // The token and currentUser are restored before trying Play, because create profile
        // cleared both.
        TestSupport.logIn("ana@example.com")
        User.currentUser = ana
        click(waitForScreen<StartFragment>(activity).view, R.id.playButton)
        waitForScreen<HomeFragment>(activity)
    }

    @Test
    fun emailLoginGoesHomeOrToLinkFacebookAndRefusesBadOrUnverifiedAccounts() {
        // fede already has a Facebook id, ana has none, and new is unverified. The same password
        // login therefore takes three different paths.
        StandInServer.addAccount("fede@example.com", "secret1", "fede", facebookId = "42")
        StandInServer.addAccount("ana@example.com", "secret1", "ana")
        StandInServer.addAccount("new@example.com", "secret1", "nuevo", verified = false)
        waitForScreen<HomeFragment>(logInWith("fede@example.com", "secret1"))
        // After a successful login to an account without a Facebook id, the app offers to link
        // Facebook before going Home.
        waitForScreen<FacebookLinkAccountFragment>(logInWith("ana@example.com", "secret1"))
        waitForScreen<LoginErrorFragment>(logInWith("ana@example.com", "wrong"))

        val activity = logInWith("new@example.com", "secret1")
        // An unverified account gets an alert, no token is kept, and the login form stays open.
        waitUntil { alert(activity)?.startsWith("Tu cuenta aún no ha sido verificada.") == true }
        assertNull(TestSupport.prefs().getString("accessToken", null))
        assertTrue(TestSupport.screen(activity) is LoginFragment)
    }

    @Test
    fun recoverAPasswordFromLoginErrorAndLogin() {
        StandInServer.addAccount("ana@example.com", "secret1", "ana", facebookId = "42")
        val activity = logInWith("ana@example.com", "wrong")
        click(waitForScreen<LoginErrorFragment>(activity).view, R.id.recoverPasswordButton)
        val recover = waitForScreen<RecoverFragment>(activity)
        // An unknown address comes first to get the not-registered alert; the real address
        // follows.
        type(recover.view, R.id.emailEditText, "nobody@example.com")
        click(recover.view, R.id.sendButton)
        waitUntil { alert(activity) == "El e-mail que ingresaste no se encuentra registrado por un usuario." }
        accept(activity)
        type(recover.view, R.id.emailEditText, "ana@example.com")
        click(recover.view, R.id.sendButton)
        waitUntil { alert(activity) == "Tu contraseña fue enviada a la dirección de e-mail que especificaste." }
        accept(activity)
        click(waitForScreen<LoginErrorFragment>(activity).view, R.id.backButton)

        // Going back from the error screen reaches the ordinary login form.
        val login = waitForScreen<LoginFragment>(activity)
        click(login.view, R.id.recoverPasswordButton)
        click(waitForScreen<RecoverFragment>(activity).view, R.id.backButton)
        // The new password is read from the last mail the server sent, taking the text after its
        // label.
        type(waitForScreen<LoginFragment>(activity).view, R.id.passwordEditText,
            StandInServer.mails.last().substringAfter("Tu nueva contraseña: "))
        click(login.view, R.id.sendButton)
        waitForScreen<HomeFragment>(activity)
    }

    @Test
    fun facebookWithoutAProfileOffersSignUpWithItsDataThenLogsIn() {
        val (activity, options) = loginOptions()
        // No account holds the Facebook id this login yields, so the app offers to create a
        // profile.
        click(options.view, R.id.facebookLoginButton)
        click(waitForScreen<ProfileNotFoundFragment>(activity).view, R.id.createProfileButton)
        val form = waitForScreen<SignUpFragment>(activity).view
        // The form is prefilled with the Facebook name and e-mail, so only the nickname and
        // password are typed.
        assertEquals(listOf("Ana", "Facebook", "ana.fb@example.com"),
            listOf(R.id.firstNameEditText, R.id.lastNameEditText, R.id.emailEditText).map { text(form, it) })
        type(form, R.id.nicknameEditText, "anafb")
        type(form, R.id.passwordEditText, "secret1")
        acceptTerms(form)
        click(form, R.id.sendButton)
        waitForScreen<HomeFragment>(activity)
        // Signing up through Facebook stores that Facebook id on the new account.
        assertEquals("1000000000001", account("ana.fb@example.com").facebookId)

        // A second logged-out start: Facebook login now finds the linked profile and goes straight
        // Home.
        val (again, options2) = loginOptions()
        click(options2.view, R.id.facebookLoginButton)
        waitForScreen<HomeFragment>(again)
        assertEquals("anafb", User.currentUser?.username)
    }

    @Test
    fun facebookCanBeLinkedAfterAnEmailLoginOrSkipped() {
        StandInServer.addAccount("ana@example.com", "secret1", "ana")
        StandInServer.addAccount("bea@example.com", "secret1", "bea")
        var activity = logInWith("ana@example.com", "secret1")
        click(waitForScreen<FacebookLinkAccountFragment>(activity).view, R.id.skipButton)
        waitForScreen<HomeFragment>(activity)
        // Skipping leaves the account unlinked, while the linking path below stores the Facebook
        // id.
        assertNull(account("ana@example.com").facebookId)

        activity = logInWith("bea@example.com", "secret1")
        click(waitForScreen<FacebookLinkAccountFragment>(activity).view, R.id.facebookLoginButton)
        waitForScreen<HomeFragment>(activity)
        assertEquals("1000000000001", account("bea@example.com").facebookId)
    }

    @Test
    fun newProfileNeedsTheTermsTakesAnAvatarAndAsksToVerify() {
        val (activity, options) = loginOptions()
        click(options.view, R.id.createProfileButton)
        val signUp = waitForScreen<SignUpFragment>(activity)
        val form = signUp.view
        type(form, R.id.nicknameEditText, "lola")
        type(form, R.id.passwordEditText, "secret1")
        type(form, R.id.emailEditText, "lola@example.com")
        type(form, R.id.ageEditText, "30")
        // The second gender segment is saved as f, as the final assertion checks.
        click(form!!.findViewById(R.id.genderSegmentedControl), R.id.secondSegmentButton)
        val voices = form.findViewById<View>(R.id.voicesMultiSelect)
        // One step right in the voices selector shows that label, and it is saved as voicesMode 1.
        click(voices, R.id.rightButton)
        assertEquals("Eli Lightblue", text(voices, R.id.multiSelectLabel))
        click(form, R.id.sendButton)
        // Sending without ticking the terms is refused with this alert, before any avatar or
        // network step.
        waitUntil { alert(activity) == "Debes aceptar el acuerdo de licencia de usuario y la política de privacidad" }
        accept(activity)

        // The bytes are a real PNG, so the image the gallery stream supplies can be decoded.
        val png = ByteArrayOutputStream().also { bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val picture = Uri.parse("content://gallery/1")
        // A lambda, because the same pick runs twice, first with the server stopped and then
        // started. Each run registers the stream again, since the first read consumes it.
        val fromGallery = {
            shadowOf(activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(png))
            pickAvatar(activity, form, 0, Intent.ACTION_GET_CONTENT, Intent().setData(picture))
        }
        // A failed upload says so and leaves the form usable.
        (System.getProperties()["naipesnegros.standin.stop"] as Runnable).run()
        fromGallery()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertTrue(form.findViewById<View>(R.id.sendButton).isEnabled)
        StandInServer.start()
        fromGallery()
        // The upload reply sets the form's user picture. Waiting for it ensures that the sign-up
        // sends the picture.
        waitUntil { signUp.user?.profilePicture != null }
        acceptTerms(form)
        click(form, R.id.sendButton)
        waitUntil { alert(activity)?.startsWith("Tu perfil fue creado correctamente.") == true }
        accept(activity)
        // After the profile is created the app returns to the login form rather than going Home,
        // because the account still needs verifying.
        waitForScreen<LoginFragment>(activity)

        val lola = account("lola@example.com")
        // The server stored the form's gender, age, voice and the name of the uploaded picture,
        // and it holds that image.
        assertEquals(listOf<Any?>("f", 30, 1, signUp.user?.profilePicture), listOf(lola.gender, lola.age, lola.voicesMode, lola.profilePicture))
        assertTrue(StandInServer.state.images.containsKey(lola.profilePicture))
        assertFalse(StandInServer.state.accounts.values.first { it.user.email == "lola@example.com" }.verified)
        // The account stays unverified, and the last mail carries a verify link.
        assertTrue(StandInServer.mails.last().contains("verify/"))
    }

    @Test
    fun editingMyProfileFromTheHeaderShowsServerErrorsThenGoesHome() {
        StandInServer.addAccount("ana@example.com", "secret1", "ana", facebookId = "42")
        StandInServer.addAccount("bea@example.com", "secret1", "bea")
        TestSupport.logIn("ana@example.com")
        val activity = TestSupport.launchMain().get()
        // The header's profile button opens SignUpFragment prefilled with the logged-in user's
        // data.
        click(waitForScreen<HomeFragment>(activity).view, R.id.playerProfileButton)
        val signUp = waitForScreen<SignUpFragment>(activity)
        val form = signUp.view
        assertEquals("ana", text(form, R.id.nicknameEditText))
        // bea's address is already taken, so the server's error appears in the alert under its
        // check-the-following heading.
        type(form, R.id.emailEditText, "bea@example.com")
        acceptTerms(form)
        click(form, R.id.sendButton)
        waitUntil { alert(activity) == "Por favor, verifica lo siguiente:\n\n${activity.getString(R.string.error_email_taken)}\n" }
        accept(activity)

        // Item 1 is the camera, whose bitmap arrives in the result's data extra.
        pickAvatar(activity, form, 1, MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", bitmap()))
        waitUntil { signUp.user?.profilePicture != null }
        type(form, R.id.emailEditText, "ana2@example.com")
        click(form, R.id.sendButton)
        waitForScreen<HomeFragment>(activity)
        val ana = account("ana2@example.com")
        assertEquals(signUp.user?.profilePicture, ana.profilePicture)
        // The edit keeps the nickname, while the e-mail and picture are updated.
        assertEquals("ana", ana.username)
    }

    @Test
    fun repliesThatComeAfterLeavingTheLoginScreensAreDropped() {
        StandInServer.addAccount("ana@example.com", "secret1", "ana", facebookId = "42")
        // hold leaves api/enabled unanswered, so the test can leave the screen before that reply
        // arrives.
        StandInServer.hold("api/enabled")
        val activity = logInWith("ana@example.com", "secret1")
        // A stored token shows the token request has answered while api/enabled is still pending.
        waitUntil { TestSupport.prefs().getString("accessToken", null) != null }
        // Closing the loading dialog makes the back button reachable.
        clickInDialog(activity, "LoadingDialog", R.id.button_ok)
        click(TestSupport.screen(activity)!!.view, R.id.backButton)
        // Once the held reply is let through, the app must still be on the options screen, and the
        // stored token is cleared.
        releaseAndStayOn<LoginOptionsFragment>(activity, "api/enabled")
        assertNull(TestSupport.prefs().getString("accessToken", null))

        StandInServer.addAccount("fb@example.com", "secret1", "fb", facebookId = "1000000000001")
        // The same check for the Facebook path, holding api/user this time; backing out ends on
        // Start.
        StandInServer.hold("api/user")
        val (again, options) = loginOptions()
        click(options.view, R.id.facebookLoginButton)
        waitUntil { TestSupport.prefs().getString("accessToken", null) != null }
        click(options.view, R.id.backButton)
        releaseAndStayOn<StartFragment>(again, "api/user")
    }

    @Test
    fun aFailedLoginAfterAFacebookSignUpSendsToTheLoginScreen() {
        val (activity, options) = loginOptions()
        click(options.view, R.id.facebookLoginButton)
        click(waitForScreen<ProfileNotFoundFragment>(activity).view, R.id.createProfileButton)
        val form = waitForScreen<SignUpFragment>(activity).view
        type(form, R.id.nicknameEditText, "anafb")
        type(form, R.id.passwordEditText, "secret1")
        acceptTerms(form)
        // The profile is made; the connection drops before the login's reply comes.
        StandInServer.hold("oauth")
        // With the oauth replies held, the click creates the profile, but the login that follows
        // gets no answer.
        click(form, R.id.sendButton)
        // A token on the server shows the login reached it. Stopping the server afterwards makes
        // the held reply fail.
        waitUntil { StandInServer.state.tokens.isNotEmpty() }
        (System.getProperties()["naipesnegros.standin.stop"] as Runnable).run()
        // The failed login becomes an alert asking for an e-mail login, followed by the login
        // form.
        waitUntil { alert(activity) == "Tu perfil fue creado correctamente. Por favor, ingresa con tu e-mail y contraseña." }
        accept(activity)
        waitForScreen<LoginFragment>(activity)
    }

    @Test
    fun aFacebookPictureThatDoesNotLoadLeavesTheProfileUsable() {
        // The Facebook picture points at an image the server does not have, so loading it fails.
        StandInServer.addAccount("ana@example.com", "secret1", "ana", facebookId = "42").facebookProfilePicture =
            StandInServer.BASE_URL + "imgs/gone.jpg"
        TestSupport.logIn("ana@example.com")
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected instead of ending the run, so a
        // failure in a background image load shows up in crashes.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val activity = TestSupport.launchMain().get()
            click(waitForScreen<HomeFragment>(activity).view, R.id.playerProfileButton)
            val form = waitForScreen<SignUpFragment>(activity).view
            // The time-based condition keeps the main looper running for a second, giving the
            // image load time to fail.
            val end = System.currentTimeMillis() + 1000
            waitUntil { System.currentTimeMillis() > end }
            assertEquals(emptyList<Throwable>(), crashes)
            assertTrue(form!!.findViewById<View>(R.id.sendButton).isEnabled)
        } finally {
            // The previous handler is restored even when an assertion fails, so later tests see
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun contactSendsOnlyWhenFilledAndShowsTheReply() {
        val activity = TestSupport.launchMain().get()
        click(waitForScreen<StartFragment>(activity).view, R.id.contactButton)
        val form = waitForScreen<ContactFragment>(activity).view!!
        val send = form.findViewById<View>(R.id.sendButton)
        // Send stays disabled until name, e-mail and message are all non-empty, and emptying any
        // one of them disables it again.
        assertFalse(send.isEnabled)
        type(form, R.id.nameEditText, "Ana")
        type(form, R.id.emailEditText, "ana")
        assertFalse(send.isEnabled)
        type(form, R.id.messageEditText, "Hola")
        assertTrue(send.isEnabled)
        type(form, R.id.nameEditText, "")
        assertFalse(send.isEnabled)
        type(form, R.id.nameEditText, "Ana")
        click(form, R.id.sendButton)
        // A non-empty but malformed e-mail enables Send, yet after sending it is rejected with
        // this alert.
        waitUntil { alert(activity) == "Por favor, verifica lo siguiente:\n\nDebes ingresar un e-mail válido.\n" }
        accept(activity)
        type(form, R.id.emailEditText, "ana@example.com")
        click(form, R.id.sendButton)
        waitUntil { alert(activity) == "Hemos enviado tu mensaje, en breve te contactaremos. Recuerda revisar tu casilla de spam." }
        // The contact mail the server sent ends with the typed message.
        assertTrue(StandInServer.mails.last().endsWith("Hola"))
    }
}
