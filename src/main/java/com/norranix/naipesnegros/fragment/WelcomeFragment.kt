/*
 * Acts as the entry screen that routes the user onward. Dependencies are injected in onCreate.
 * Once the view exists, it asks the user store whether someone is logged in. If so, it fetches the
 * user over the REST API, saves the reply as the current user and goes home. Every other outcome
 * leads to the start screen with login options.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.store.UserStore
import javax.inject.Inject
import retrofit2.Retrofit

class WelcomeFragment : Fragment() {

    @Inject
    lateinit var retrofit: Retrofit
    @Inject
    lateinit var userStore: UserStore

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this@WelcomeFragment)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkUserLoggedIn()
    }

    private fun checkUserLoggedIn() {
        if (userStore.isUserLoggedIn()) {
            val restApi = retrofit.create(RestApi::class.java)
            val reply = restApi.user()!!
            // Any null user, whether from an error or an empty reply, falls back to the login
            // options; the error value itself is not inspected.
            reply.process{ user: User?, error: Throwable? ->
                if (user!=null) {
                    User.currentUser = user
                    gotoHome(false)
                }
                else
                    displayLoginOptions()
            }
        } else {
            displayLoginOptions()
        }
    }

    private fun gotoHome(gotoProfile: Boolean) {
        findNavController().navigate(R.id.action_WelcomeFragment_to_HomeFragment)
    }

    private fun displayLoginOptions() {
        findNavController().navigate(R.id.action_WelcomeFragment_to_StartFragment)
    }
}
