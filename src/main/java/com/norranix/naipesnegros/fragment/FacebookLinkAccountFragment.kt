/*
 * Lets a signed-in user link a Facebook account, or skip straight to the home screen. Tapping the
 * Facebook button starts a login that asks for public_profile and email permissions. The SDK
 * returns its result through onActivityResult, which passes it to the CallbackManager made in
 * setupUI, and that manager calls facebookCallback. On success, the Facebook user id is copied
 * onto User.currentUser and the profile is sent to editProfile before the app goes home.
 */
package com.norranix.naipesnegros.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.store.UserStore
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import javax.inject.Inject

import retrofit2.Retrofit

class FacebookLinkAccountFragment: Fragment() {

    /**
     * Made in setupUI and used by onActivityResult to send the login result on to
     * facebookCallback.
     */
    var callbackManager: CallbackManager? = null

    @Inject
    lateinit var retrofit: Retrofit

    @Inject
    lateinit var userStore: UserStore

    @Inject
    lateinit var config: Config

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_facebook_link_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    private fun setupUI(view: View) {
        // Skip goes home without linking any account.
        this.view!!.findViewById<Button>(R.id.skipButton).setOnClickListener {
            gotoHome()
        }

        this.view!!.findViewById<Button>(R.id.facebookLoginButton).setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        }

        this.view!!.findViewById<Button>(R.id.backButton).setOnClickListener {
            findNavController().popBackStack()
        }

        // A new CallbackManager is made each time the view is created, and facebookCallback is
        // registered on the shared LoginManager instance.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    var facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult?) {
            // Store the Facebook id on the current user and save the profile before going home
            User.currentUser?.facebookId = AccessToken.getCurrentAccessToken().userId
            retrofit.create(RestApi::class.java)
                .editProfile(User.currentUser)
                ?.process { _, _ -> gotoHome() }
        }

        override fun onCancel() {
        }

        override fun onError(error: FacebookException) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This forwarding is the only route for the login result to reach facebookCallback.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    private fun gotoSignUp(user: User) {
        findNavController().navigate(LoginOptionsFragmentDirections.actionLoginOptionsFragmentToProfileNotFoundFragment(user))
    }

    private fun gotoHome() {
        // Uses the raw action id that FacebookLinkAccountFragmentDirections also wraps.
        findNavController().navigate(R.id.action_FacebookLinkAccountFragment_to_HomeFragment)
    }
}
