/*
 * Base for screens with a shared header: back button, profile button, user name, coin count and
 * avatar. onCreate injects the fields from App's component, and subclasses call setupUI once their
 * view exists, since it uses requireView. The fragment registers on EventBus in onStart and
 * unregisters only in onDestroy, so CoinsUpdate events also arrive while it is stopped; the
 * handler skips them when there is no view. onResume presses the back button when there is no
 * current user.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.application.App
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.event.CoinsUpdate
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.store.UserStore
import com.bumptech.glide.Glide
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Retrofit

open class BaseFragment : Fragment() {

    @Inject
    lateinit var retrofit: Retrofit

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var config: Config

    @Inject
    lateinit var userStore: UserStore

    /**
     * Cleared in onDestroy.
     */
    private var onBackButtonClicked: View.OnClickListener? = View.OnClickListener {
        findNavController().popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.applicationContext as App).appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    open fun setupUI(view: View) {
        // The layout must contain every header id used here; any missing view makes its call fail.
        requireView().findViewById<Button>(R.id.backButton).setOnClickListener(
            onBackButtonClicked
        )
        requireView().findViewById<Button>(R.id.playerProfileButton).setOnClickListener {
            findNavController().navigate(
                R.id.SignUpFragment
            )
        }

        requireView().findViewById<TextView>(R.id.userProfileNameTextView).text = User.currentUser?.username
        requireView().findViewById<TextView>(R.id.userProfilePointsTextView).text = User.currentUser?.coins.toString()

        if (User.currentUser?.profilePicture != null) {
            // The picture path is appended to imagesUrl as is, with no separator added.
            Glide.with(requireContext())
                .load(config.imagesUrl() + User.currentUser?.profilePicture)
                .into(requireView().findViewById<CircleImageView>(R.id.avatarImageView))
        }
    }

    /**
     * Updates the header coin count on the main thread. A screen on the back stack has no view;
     * its header is set up again with the current coins when it comes back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(coinsUpdate: CoinsUpdate?) {
        if (view == null) return
        coinsUpdate?.let {
            requireView().findViewById<TextView>(R.id.userProfilePointsTextView).text = it.coins.toString()
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again on every return to the screen while the registration lasts until
        // onDestroy, and EventBus throws when an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onBackButtonClicked = null
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        // Does nothing when there is no backButton; otherwise the click runs whatever listener
        // setupUI put on it.
        if (User.currentUser == null && requireView().findViewById<Button>(R.id.backButton) != null) {
            requireView().findViewById<Button>(R.id.backButton).callOnClick()
        }
    }
}
