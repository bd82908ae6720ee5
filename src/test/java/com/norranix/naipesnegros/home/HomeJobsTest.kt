/*
 * Drives Home, coin buying and coin exchange under Robolectric against StandInServer, with a fresh
 * eva account whose header the tests expect to read 100 coins. The helpers chain: home() launches
 * MainActivity on Home, buyCoins() goes from Home to the buy screen, and payment() and
 * exchangeScreen() start from that buy screen, so each relies on the screen the previous step
 * left. The payment page runs as a separately built WebViewActivity, and its result is handed back
 * to MainActivity by hand. Assertions compare the header text, User.currentUser and the server's
 * stored account, which must all agree.
 */
package com.norranix.naipesnegros.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.TestSupport.waitForScreen
import com.norranix.naipesnegros.TestSupport.waitUntil
import com.norranix.naipesnegros.activity.MainActivity
import com.norranix.naipesnegros.activity.WebViewActivity
import com.norranix.naipesnegros.fragment.BuyCoinsConfirmFragment
import com.norranix.naipesnegros.fragment.BuyCoinsConfirmedFragment
import com.norranix.naipesnegros.fragment.BuyCoinsFragment
import com.norranix.naipesnegros.fragment.ExchangeCoinsFragment
import com.norranix.naipesnegros.fragment.HomeFragment
import com.norranix.naipesnegros.fragment.SimpleMatchFragment
import com.norranix.naipesnegros.fragment.StartFragment
import com.norranix.naipesnegros.fragment.TournamentFragment
import com.norranix.naipesnegros.lobby.click
import com.norranix.naipesnegros.lobby.clickInDialog
import com.norranix.naipesnegros.lobby.dialogText
import com.norranix.naipesnegros.lobby.text
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.standin.StandInServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Home (header, device token, daily gift, menus), buying coins on the payment page, exchanging coins. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * The server-side user for the account; tests set fields on it, such as profilePicture, and
     * read its coins to see what the server holds.
     */
    private lateinit var eva: User
    /**
     * Assigned only in home(), so every test must call home() before touching activity.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * Reads the controller each time, so after main.recreate() it yields the new activity instance
     * rather than the destroyed one.
     */
    private val activity get() = main.get()

    @Before
    fun setUp() {
        // Reset comes first; the account added next would otherwise sit among leftovers from an
        // earlier test.
        TestSupport.freshStart()
        eva = StandInServer.addAccount("eva@example.com", "secret1", "eva")
    }

    /**
     * The login must happen before launch so MainActivity starts already logged in and lands on
     * Home.
     */
    private fun home(): HomeFragment {
        TestSupport.logIn("eva@example.com")
        main = TestSupport.launchMain()
        return waitForScreen(activity)
    }

    /**
     * Reads the coin counter in a screen's header; Home, the simple-match menu, the buy confirm
     * screens and the exchange screen all carry it.
     */
    private fun coins(screen: Fragment) = text(screen.view, R.id.userProfilePointsTextView)

    /**
     * Null unless the dialog is actually showing, so waitUntil comparisons only pass once it has
     * appeared.
     */
    private fun alert() = dialogText(activity, "AlertMessageDialog")

    /**
     * The daily gift adds 5 coins, so the 100 starting coins become 105.
     */
    private fun gift() = "Has recibido de regalo 5 monedas por ingresar el día de hoy. ¡Sigue ingresando para obtener más regalos!"

    private fun buyCoins(): BuyCoinsFragment {
        // Expects Home to be the current screen.
        click(waitForScreen<HomeFragment>(activity).view, R.id.coinsButton)
        val buy = waitForScreen<BuyCoinsFragment>(activity)
        // Returns only once the withdraw button is enabled, so callers can click it straight away.
        waitUntil { buy.requireView().findViewById<View>(R.id.withdrawCoinsButton).isEnabled }
        return buy
    }

    /** Confirms the package behind [button] and opens the payment page the app asks for, as Android would. */
    private fun payment(buy: BuyCoinsFragment, button: Int): Pair<Intent, WebViewActivity> {
        click(buy.view, button)
        click(waitForScreen<BuyCoinsConfirmFragment>(activity).view, R.id.okButton)
        // The intent the app started for a result; it is returned so the test can later deliver
        // the page's result to MainActivity with receiveResult.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // setup() runs the page through create, start and resume with the app's own intent.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, request).setup().get()
        // Robolectric's WebView loads nothing: the page's end of loading is reported as a browser would.
        val page = web.findViewById<WebView>(R.id.webView)
        // Passing lastLoadedUrl reports the end of loading for the very URL the page asked for.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        return request to web
    }

    private fun exchangeScreen(): ExchangeCoinsFragment {
        // The exchange screen is reached only through the buy screen's withdraw button.
        click(buyCoins().view, R.id.withdrawCoinsButton)
        val exchange = waitForScreen<ExchangeCoinsFragment>(activity)
        waitUntil { exchange.requireView().findViewById<View>(R.id.exchangeButton).isEnabled }
        return exchange
    }

    private fun exchange(screen: ExchangeCoinsFragment, amount: String) {
        // The amount is typed as raw text, so empty and negative input can be tried.
        screen.requireView().findViewById<EditText>(R.id.coinsToExchangeEditText).setText(amount)
        click(screen.view, R.id.exchangeButton)
    }

    @Test
    fun homeShowsTheHeaderRegistersTheDeviceAndGivesTheDailyGift() {
        eva.profilePicture = "eva.png"
        // A real 4x4 PNG, so decoding it gives the avatar a drawable.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Stored under the same name set as profilePicture, so the app's image request finds it.
        StandInServer.state.images["eva.png"] = "image/png" to png.toByteArray()
        val home = home()
        assertEquals(listOf("eva", "100"), listOf(text(home.view, R.id.userProfileNameTextView), coins(home)))
        waitUntil { home.requireView().findViewById<ImageView>(R.id.avatarImageView).drawable != null }
        val account = StandInServer.state.accounts.values.first { it.user.email == "eva@example.com" }
        // Device registration is checked on the server's account record, not in the app.
        waitUntil { account.deviceTokens.any { it.deviceType == "android" && it.token == "standin-device-token" } }

        click(home.view, R.id.simpleMatchButton)
        // Opening the first menu of the day shows the gift notice before the menu itself.
        waitUntil { alert() == gift() }
        assertEquals(105, User.currentUser?.coins)
        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        val menu = waitForScreen<SimpleMatchFragment>(activity)
        // The menu's header already shows the gift: 100 + 5 = 105.
        assertEquals("105", coins(menu))
        click(menu.view, R.id.backButton)
        // The gift comes once a day, so the tournament menu opens straight away.
        click(waitForScreen<HomeFragment>(activity).view, R.id.tournamentButton)
        click(waitForScreen<TournamentFragment>(activity).view, R.id.backButton)
        click(buyCoins().view, R.id.backButton)
        // Back on Home leaves to the start screen.
        click(waitForScreen<HomeFragment>(activity).view, R.id.backButton)
        waitForScreen<StartFragment>(activity)
    }

    @Test
    fun buyingCoinsPaysOnThePaymentPageAndAddsThem() {
        // Marks package 2 as paid; it is the 50-coin, $400 package the test buys.
        StandInServer.markPaid(2)
        home()
        val buy = buyCoins()
        val shown = listOf(R.id.coins1TextView, R.id.coins1PriceTextView, R.id.coins2TextView, R.id.coins2PriceTextView,
            R.id.coins3TextView, R.id.coins3PriceTextView).map { text(buy.view, it) }
        assertEquals(listOf("10", "100$", "50", "400$", "100", "700$"), shown)
        val (request, web) = payment(buy, R.id.fiftyCoinsButton)
        // The confirm screen stays current while the page is open; its view is kept to check its
        // header after it is left.
        val confirm = waitForScreen<BuyCoinsConfirmFragment>(activity).requireView()
        assertEquals("¿Deseas confirmar la compra de 50 monedas por $400?", text(confirm, R.id.dialog_text))
        assertEquals("${StandInServer.BASE_URL}payment?coinPackageId=2", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // A paid package makes the page finish itself.
        waitUntil { web.isFinishing }
        // Delivers the page's own result code to MainActivity, as the system would on return.
        shadowOf(activity).receiveResult(request, shadowOf(web).resultCode, null)
        val confirmed = waitForScreen<BuyCoinsConfirmedFragment>(activity)
        // CoinsUpdate reached the confirm screen's header before it was left.
        assertEquals(listOf("150", "150"), listOf(text(confirm, R.id.userProfilePointsTextView), coins(confirmed)))
        // 100 + 50 = 150.
        assertEquals(150, User.currentUser?.coins)
        click(confirmed.view, R.id.okButton)
        // OK on the confirmed screen returns to the buy screen.
        waitForScreen<BuyCoinsFragment>(activity)
    }

    @Test
    fun exchangingCoinsTakesThemOff() {
        home()
        val exchange = exchangeScreen()
        // The server's coin value for the exchange is 10.
        assertEquals(10, exchange.coinValueResponse.coins)
        // Exchanging 30 of 100 coins leaves 70.
        exchange(exchange, "30")
        waitUntil { alert() == "Se ha enviado la solicitud de retiro. Nos pondremos en contacto a la brevedad." }
        // The header follows through CoinsUpdate.
        assertEquals(listOf("70", 70, 70), listOf(coins(exchange), User.currentUser?.coins, eva.coins))
        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        // Dismissing the notice returns to the buy screen.
        waitForScreen<BuyCoinsFragment>(activity)
    }

    @Test
    fun anUnpaidPackageEndsInTheErrorDialog() {
        home()
        // Package 1 is not marked paid, so the page never finishes itself.
        val (request, web) = payment(buyCoins(), R.id.tenCoinsButton)
        val end = System.currentTimeMillis() + 1000
        // One second of real time passes with nothing done, to give the page the chance to finish.
        waitUntil { System.currentTimeMillis() > end }
        assertFalse(web.isFinishing)
        // The player backs out of the page instead, and that result code is delivered.
        web.onBackPressed()
        shadowOf(activity).receiveResult(request, shadowOf(web).resultCode, null)
        waitUntil { alert() == "Se produjo un error al realizar la compra, por favor intenta nuevamente" }
        // No coins were added: still 100.
        assertEquals(100, User.currentUser?.coins)
        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        waitForScreen<BuyCoinsFragment>(activity)
    }

    @Test
    fun exchangeRefusesEmptyNegativeAndMoreCoinsThanHeld() {
        home()
        val exchange = exchangeScreen()
        // Empty and negative input get the same refusal; the dialog is dismissed each turn so the
        // next wait sees a fresh dialog.
        for (amount in listOf("", "-5")) {
            exchange(exchange, amount)
            waitUntil { alert() == "Debes ingresar la cantidad de monedas que deseas canjear" }
            clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        }
        // 500 is more than the 100 held.
        exchange(exchange, "500")
        waitUntil { alert() == "No tienes suficientes monedas.\n" }
        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        // After the refusal, the button turns enabled again.
        waitUntil { exchange.requireView().findViewById<View>(R.id.exchangeButton).isEnabled }
        // Nothing was taken: the header, currentUser and the server all still show 100.
        assertEquals(listOf("100", 100, 100), listOf(coins(exchange), User.currentUser?.coins, eva.coins))
        assertEquals(exchange, TestSupport.screen(activity))
    }

    @Test
    fun homeGiftBeforeTheTournamentAFailedPreloungeAndNoUser() {
        // The gift notice comes with whichever menu opens first; here it is the tournament menu.
        click(home().view, R.id.tournamentButton)
        waitUntil { alert() == gift() }
        clickInDialog(activity, "AlertMessageDialog", R.id.button_ok)
        click(waitForScreen<TournamentFragment>(activity).view, R.id.backButton)
        // A refused prelounge only closes the loading dialog.
        StandInServer.state.tokens.clear()
        // This click makes the call the cleared tokens refuse.
        click(waitForScreen<HomeFragment>(activity).view, R.id.simpleMatchButton)
        // Passes when the loading dialog is gone or was never added.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("LoadingDialog")?.isAdded != true }
        // The refusal shows no alert dialog.
        assertNull(alert())
        // With no user, the screen leaves through its back button.
        User.currentUser = null
        // Pause then resume makes the screen check for a user again.
        main.pause().resume()
        waitForScreen<StartFragment>(activity)
    }

    @Test
    fun aDialogOnScreenWhenTheActivityIsRecreatedClosesAndTheScreenStays() {
        click(home().view, R.id.simpleMatchButton)
        waitUntil { alert() == gift() }
        // A turn of the device: the system re-creates the activity and the dialog fragment it held.
        main.recreate()
        // activity now refers to the new instance; Home is shown again.
        waitForScreen<HomeFragment>(activity)
        // The dialog fragment the system restored is removed.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("AlertMessageDialog") == null }
    }

    @Test
    fun aLoadingIndicatorStopsOnceItsDialogHasClosed() {
        click(home().view, R.id.simpleMatchButton) // "Ingresando..." with its spinning indicator
        waitUntil { alert() == gift() }
        // Advances the main looper's clock a minute; once the gift dialog has closed, no task may
        // remain scheduled.
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMinutes(1))
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
