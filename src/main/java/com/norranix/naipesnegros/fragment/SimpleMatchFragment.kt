/*
 * Shows counts of connected, playing and in-lounge players, and offers buttons that start a
 * friendly match or a match with a coin stake. A Prelounge passed in the navigation arguments is
 * shown directly; otherwise onResume fetches one from the server and the callback fills in the
 * counters. Each match button clears the held Prelounge before navigating, so the next time this
 * instance resumes it requests fresh counts. The flags animating and open together drive the slide
 * of the coin buttons panel.
 */
package com.norranix.naipesnegros.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.Prelounge
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.PreloungeResponse
import com.norranix.naipesnegros.network.RestApi

class SimpleMatchFragment : BaseFragment() {

    /**
     * Holds the counts to display; null tells onResume to fetch them.
     */
    var prelounge: Prelounge? = null

    /**
     * True while the coin panel slides, so taps during the slide are ignored.
     */
    private var animating: Boolean = false
    /**
     * Picks the target of the next slide and is flipped only when a slide ends.
     */
    private var open: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // When arguments exist, their prelounge replaces the field, even when it is null.
        arguments?.let {
            prelounge = SimpleMatchFragmentArgs.fromBundle(requireArguments()).prelounge
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_simple_match, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI(view)
    }

    override fun onResume() {
        super.onResume()
        // Skips the request when counts already came through the arguments or from an earlier
        // fetch.
        if (prelounge == null) {
            retrofit.create(RestApi::class.java).prelounge()?.process { response: PreloungeResponse?, _: Throwable? ->
                // A reply that comes after the player left the screen is dropped.
                if (view == null) return@process
                val fetched = response?.prelounge

                // A failed request or an empty reply leaves the earlier counts on screen.
                if (fetched != null) {
                    prelounge = fetched
                    updatePreloungeStats()
                }
            }
        }
    }

    override fun setupUI(view: View) {
        super.setupUI(view)
        // Counts show at once when they came with the arguments; otherwise the counters are not
        // written until the fetch returns.
        updatePreloungeStats()
        requireView().findViewById<Button>(R.id.backButton).setOnClickListener(onBackButtonClicked)
        requireView().findViewById<Button>(R.id.friendlyMatchButton).setOnClickListener {
            prelounge = null
            // The friendly match navigates by action id alone, so no stake is sent.
            findNavController().navigate(R.id.action_SimpleMatchFragment_to_LobbyRoomFragment)
        }
        requireView().findViewById<Button>(R.id.oneCoinButton).setOnClickListener {
            prelounge = null
            // The coin buttons pass stakes of 1, 5 and 10 as the "stake" argument.
            findNavController().navigate(SimpleMatchFragmentDirections.actionSimpleMatchFragmentToLobbyRoomFragment(1))
        }
        requireView().findViewById<Button>(R.id.fiveCoinButton).setOnClickListener {
            prelounge = null
            findNavController().navigate(SimpleMatchFragmentDirections.actionSimpleMatchFragmentToLobbyRoomFragment(5))
        }
        requireView().findViewById<Button>(R.id.tenCoinButton).setOnClickListener {
            prelounge = null
            findNavController().navigate(SimpleMatchFragmentDirections.actionSimpleMatchFragmentToLobbyRoomFragment(10))
        }
        requireView().findViewById<Button>(R.id.forCoinsMatchButton).setOnClickListener(onForCoinsMatchButtonClicked)
        // The button is hidden only when the current user has coinsEnabled set to false; with no
        // current user or a null flag it stays visible.
        requireView().findViewById<Button>(R.id.forCoinsMatchButton).visibility =
                if (User.currentUser?.coinsEnabled == false) View.GONE else View.VISIBLE
    }

    private fun updatePreloungeStats() {
        // requireView throws when there is no view, so this must run only while the view exists,
        // which the onResume callback checks first.
        if (prelounge != null) {
            requireView().findViewById<TextView>(R.id.connectedTextView).text = prelounge?.connected.toString()
            requireView().findViewById<TextView>(R.id.playingTextView).text = prelounge?.playing.toString()
            requireView().findViewById<TextView>(R.id.inLoungeTextView).text = prelounge?.inLounge.toString()
        }
    }

    private val onBackButtonClicked = View.OnClickListener {
        findNavController().navigate(SimpleMatchFragmentDirections.actionSimpleMatchFragmentToHomeFragment())
    }

    private val onForCoinsMatchButtonClicked = View.OnClickListener {
        if (!animating) {
            // Converts dp to pixels: with a density of 2 the panel moves to -380 px when open is
            // true and to -48 px otherwise.
            val scale = context!!.resources.displayMetrics.density
            val anim = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.coinsButtonsLayout),
                    "translationY",
                    (if (open) -190 else -24) * scale)
            anim.duration = 1000
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                // The guard is released and the direction switched only after the full 1000 ms
                // slide, so the next tap moves the panel the other way.
                override fun onAnimationEnd(animator: Animator) {
                    animating = false
                    open = !open
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })
            // The guard is set before start, so a second tap during the slide finds it already up.
            animating = true
            anim.start()
        }
    }
}
