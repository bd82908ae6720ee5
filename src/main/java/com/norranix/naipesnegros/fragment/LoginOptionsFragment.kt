/*
 * Lets the player pick how to sign in (email login, sign-up or Facebook) and sends them to the
 * matching screen. On the Facebook path, the button starts a LoginManager login. The result comes
 * back through onActivityResult into callbackManager, which hands it to facebookCallback.
 * doLoginWithService then trades the Facebook token with the backend for OAuth tokens and stores
 * them in userStore. On success it fetches the user and goes home; otherwise a Graph "me" request
 * fills a new User and opens profile-not-found. onCreate must inject and read arguments before
 * setupUI runs, and setupUI must create callbackManager before any activity result arrives.
 */
package com.norranix.naipesnegros.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.OauthResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.store.UserStore
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit

class LoginOptionsFragment : Fragment() {
    @Inject lateinit var config: Config
    @Inject lateinit var userStore: UserStore
    @Inject lateinit var retrofit: Retrofit
    /**
     * Created in setupUI; onActivityResult dereferences it with !!, so a result arriving before
     * the view is set up would throw.
     */
    var callbackManager: CallbackManager? = null
    /**
     * Stays false unless the navigation arguments carry true; setupUI reads it only to swap the
     * two prompt texts.
     */
    private var isCreatingProfile = false
    /**
     * Attached to the LoginManager singleton in setupUI; only onSuccess moves the flow on,
     * onCancel does nothing and onError only logs.
     */
    var facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            // Token and user id come from the current AccessToken rather than from result; the
            // secret argument is null and doLoginWithService never reads it.
            doLoginWithService(
                "facebook",
                AccessToken.getCurrentAccessToken().token,
                null,
                AccessToken.getCurrentAccessToken().userId
            )
        }

        override fun onCancel() {
        }

        override fun onError(error: FacebookException) {
            Log.d("GGR", ":ERROR")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        // fromBundle runs only when arguments exist; a bundle without the key still gives false.
        arguments?.let {
            val safeArgs = LoginOptionsFragmentArgs.fromBundle(requireArguments())
            isCreatingProfile = safeArgs.isCreatingProfile
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    private fun setupUI(view: View) {
        // Only the prompt texts change; every button keeps the same action in both modes.
        if (isCreatingProfile) {
            requireView().findViewById<TextView>(R.id.dialogText).text = "¿Eres nuevo?"
            requireView().findViewById<TextView>(R.id.createProfileTextView).text =
                "¿Tienes un perfil creado?"
        }

        val btnLogin = requireView().findViewById<Button>(R.id.emailLoginButton)
        btnLogin.setOnClickListener {
            // Disabled before navigating so a quick second tap cannot fire the same navigation
            // twice.
            btnLogin.isEnabled = false
            findNavController().navigate(R.id.action_LoginOptionsFragment_to_LoginFragment)
        }

        val btnSignUp = requireView().findViewById<Button>(R.id.createProfileButton)
        btnSignUp.setOnClickListener {
            btnSignUp.isEnabled = false
            findNavController().navigate(R.id.action_LoginOptionsFragment_to_SignUpFragment)
        }

        val btnFb = requireView().findViewById<Button>(R.id.facebookLoginButton)
        btnFb.setOnClickListener {
            // The button is disabled here; only a failed user fetch after the token exchange
            // re-enables it, not a cancel or error.
            btnFb.isEnabled = false
            val loginManager = LoginManager.getInstance()
            // Passing the fragment routes the login result to this fragment's onActivityResult.
            loginManager.logInWithReadPermissions(
                this, listOf("public_profile", "email"))
        }

        val btnBack = requireView().findViewById<Button>(R.id.backButton)
        btnBack.setOnClickListener {
            findNavController().popBackStack()
        }

        // A fresh CallbackManager is made on each view setup and facebookCallback is registered on
        // it, replacing what the singleton held before.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
    }

    private fun doLoginWithService(
        choice: String,
        accessToken: String,
        accessTokenSecret: String?,
        facebookId: String
    ) {
        // Both credentials are reread from Config.properties on every call.
        val clientId = config.getProperties("Config.properties").getProperty("ClientId")
        val clientSecret = config.getProperties("Config.properties").getProperty("ClientSecret")
        val login =
            retrofit.create(RestApi::class.java).facebookLogin(
                "https://api.backend.example/facebook_access_token",
                clientId,
                clientSecret,
                accessToken)
        // Success needs a non-null response with no error and both tokens present; anything else,
        // a transport error included, falls through to the profile lookup.
        login?.process { oauthResponse: OauthResponse?, retrofitError: Throwable? ->
            if (oauthResponse != null && oauthResponse.error == null &&
                oauthResponse.accessToken != null && oauthResponse.refreshToken != null) {
                // The tokens are saved before the user request is built, so that request runs only
                // after userStore holds them.
                userStore.setAccessToken(
                    oauthResponse.accessToken,
                    oauthResponse.refreshToken,
                    oauthResponse.expiresIn
                )
                val userRequest =
                    retrofit.create(RestApi::class.java).user()
                // The current user is set even when null, which clears it on failure; navigation
                // home happens only for a non-null user, and a failure lets the player try again.
                userRequest?.process { user: User?, retrofitError: Throwable? ->
                    // A reply that comes after the player left this screen is dropped.
                    if (view == null) return@process
                    User.currentUser = user
                    if (user != null) {
                        gotoHome()
                    } else {
                        requireView().findViewById<Button>(R.id.facebookLoginButton).isEnabled = true
                    }
                }
            } else {
                // No account is linked yet: collect the Facebook profile and offer sign-up
                val user = User()
                user.facebookId = facebookId
                // Asks the Graph API for the logged-in profile; the lambda fills user from the
                // returned object.
                val request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken()
                ) { `object`, response ->
                    user.firstName = `object`.optString("first_name")
                    user.lastName = `object`.optString("last_name")
                    user.email = `object`.optString("email")
                    try {
                        // picture arrives as a nested object; its JSON text is parsed again. For
                        // {"data":{"url":"u","is_silhouette":true}}, url is read but not stored,
                        // leaving the user without a picture.
                        val data = JSONObject(`object`.optString("picture"))
                        val profilePic = data.getJSONObject("data").getString("url")
                        if (!data.getJSONObject("data").getBoolean("is_silhouette")) {
                            user.facebookProfilePicture = profilePic
                        }
                        // gotoSignUp sits inside the try, so navigation happens only when the
                        // picture JSON parses.
                        gotoSignUp(user)
                    } catch (e: JSONException) {
                    }
                }
                val parameters = Bundle()
                // picture.type(large) requests the large image; email is returned only if that
                // permission was granted at login.
                parameters.putString(
                    "fields",
                    "id,name,first_name,last_name,picture.type(large),email"
                )
                request.parameters = parameters
                request.executeAsync()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding here is what lets LoginManager deliver the result to facebookCallback.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    private fun gotoSignUp(user: User) {
        // The Graph callback can land while the fragment is not resumed; launchWhenResumed holds
        // the navigation until it is.
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                LoginOptionsFragmentDirections.actionLoginOptionsFragmentToProfileNotFoundFragment(user)
            )
        }
    }

    private fun gotoHome() {
        // Unlike gotoSignUp, this navigates at once, so it relies on being called while the view
        // still exists.
        findNavController().navigate(R.id.action_LoginOptionsFragment_to_HomeFragment)
    }

}
