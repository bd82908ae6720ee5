/*
 * Checks the Retrofit stack that NetModule builds, pointed at a local MockWebServer. The outcome
 * helper processes a Simple call and captures the body and error its callback received, asserting
 * that the callback ran on the main thread. One test covers the three ways a failure reaches a
 * caller; the other covers the Authorization header built from the stored access token.
 */
package com.norranix.naipesnegros.network

import android.app.Application
import android.os.Looper
import com.norranix.naipesnegros.TestSupport
import com.norranix.naipesnegros.di.NetModule
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException

/** What every screen's server call rests on: how Simple reports errors, and the Bearer header. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimpleTest {
    /**
     * The server is started as the test instance is made, so its URL exists for NetModule. It is
     * shut down in stop after each test.
     */
    private val server = MockWebServer().apply { start() }
    private val module = NetModule(RuntimeEnvironment.getApplication(), server.url("/").toString(), null, null, null)
    private val preferences = module.provideSharedPreferences()
    private val api = module.provideRetrofit(module.provideGson(), module.provideOkHttpClient(preferences))
        .create(RestApi::class.java)

    @After
    fun stop() = server.shutdown()

    /** Processes [simple] and returns what reached the lambda, checking it came on the main thread. */
    private fun <T> outcome(simple: Simple<T>): Pair<T?, Throwable?> {
        // Stays null until the callback runs; waitUntil polls for it before it is read.
        var result: Pair<T?, Throwable?>? = null
        simple.process { body, error ->
            assertTrue(Looper.getMainLooper().isCurrentThread)
            result = Pair(body, error)
        }
        TestSupport.waitUntil { result != null }
        return result!!
    }

    @Test
    fun errorsReachTheCallerAsErrorOrAsOkFalseBody() {
        // A connection dropped at the start reaches the caller as an IOException with no body.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        val (none, failure) = outcome(api.coinValue())
        assertNull(none)
        assertTrue(failure is java.io.IOException)

        // A 400 whose body parses as a response comes back as a body with ok false and no error.
        // errorDescription ends each message with a newline, so "a" and "b" give "a\nb\n".
        server.enqueue(MockResponse().setResponseCode(400)
            .setBody("""{"ok":false,"errors":[{"message":"a"},{"message":"b"}]}"""))
        val (response, error) = outcome(api.exchangeCoins(5))
        assertNull(error)
        assertFalse(response!!.ok)
        assertEquals("a\nb\n", response.errorDescription)

        // A body that is no RestResponse stays an error, so an expired login is no user
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":"invalid_token"}"""))
        val (user, unauthorized) = outcome(api.user())
        assertNull(user)
        assertEquals(401, (unauthorized as HttpException).code())
    }

    @Test
    fun storedAccessTokenIsSentAsBearer() {
        server.enqueue(MockResponse().setBody("{}"))
        outcome(api.user())
        // With no token stored, no Authorization header is sent.
        assertNull(server.takeRequest().getHeader("Authorization"))

        // commit writes synchronously, so the next request already sees the token.
        preferences.edit().putString("accessToken", "t0k3n").commit()
        server.enqueue(MockResponse().setBody("""{"id":7}"""))
        assertEquals(7, outcome(api.user()).first?.id)
        assertEquals("Bearer t0k3n", server.takeRequest().getHeader("Authorization"))
    }
}
