/*
 * Shows the tournament ranking. Once the view exists, it sets up a vertical list, the back button,
 * and the current user's name and avatar. It then requests the ranking and, from the reply, fills
 * the list and the user's position and tournament count. The host activity must implement
 * MediaPlayerInterface, which onAttach checks, and intro music starts only after this setup.
 */
package com.norranix.naipesnegros.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.adapter.RankingAdapter
import com.norranix.naipesnegros.iface.MediaPlayerInterface
import com.norranix.naipesnegros.model.Ranking
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.network.RestApi
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

class RankingFragment : BaseFragment() {

    private var mediaPlayer: MediaPlayerInterface? = null

    /**
     * The adapter's constructor takes a click listener, and this one ignores row clicks.
     */
    private var onRankingClicked: RankingAdapter.ViewHolder.IViewHolderClicks =
        object : RankingAdapter.ViewHolder.IViewHolderClicks {
            override fun onClick(ranking: Ranking) {
            }
        }

    private var recyclerView: RecyclerView? = null

    /**
     * Replaced with a new adapter on every ranking reply rather than updated in place.
     */
    var adapter: RankingAdapter? = null

    private val onBackButtonClicked = View.OnClickListener {
        findNavController().popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ranking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mediaPlayer was already set in onAttach, which runs before onViewCreated, so the music
        // call reaches the host activity.
        setupUI(view)
        mediaPlayer?.startIntroMusic()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails at attach time, so a missing player shows up early
        // rather than being silently skipped later.
        if (context is MediaPlayerInterface) {
            mediaPlayer = context
        } else {
            throw ClassCastException("${context.toString()} must implement MediaPlayerInterface")
        }
    }

    override fun setupUI(root: View) {
        super.setupUI(root)

        recyclerView = root.findViewById(R.id.recyclerView)
        // Rows are laid out vertically and not reversed, so the adapter's first item appears at
        // the top.
        val layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager

        // Setup backButton.
        requireView()
            .findViewById<Button>(R.id.backButton)
            .setOnClickListener(onBackButtonClicked)

        // Setup user name and profile picture.
        requireView().findViewById<TextView>(R.id.usernameTextView).text =
            User.currentUser?.username
        // The avatar is loaded only when a picture path exists. The URL is config.imagesUrl()
        // followed directly by that path, with no separator added between them.
        if (User.currentUser?.profilePicture != null) {
            Glide
                .with(requireContext())
                .load("${config.imagesUrl()}${User.currentUser?.profilePicture}")
                .into(requireView().findViewById<CircleImageView>(R.id.rankingAvatarImageView))
        }

        // Request ranking.
        fetchRanking()
    }

    //region Requests

    private fun fetchRanking() {
        val restAPI = retrofit.create(RestApi::class.java)
        // If tournamentRanking returns null, no request is made. The second callback argument is
        // ignored, and a null response leaves the list empty.
        restAPI.tournamentRanking()?.process { response, _ ->
            // A reply that comes after the player left the ranking is dropped.
            if (view == null) return@process
            response?.let {
                // The callback may arrive off the main thread, so view and adapter changes are
                // posted to the UI thread.
                requireActivity().runOnUiThread {
                    // The adapter is rebuilt from the reply's ranking list and uses the same
                    // images base URL as the avatar.
                    adapter = RankingAdapter(
                        response.ranking,
                        onRankingClicked,
                        requireContext(),
                        config.imagesUrl()
                    )
                    recyclerView?.adapter = adapter
                    // Both counts are turned into text with string templates before display.
                    requireView().findViewById<TextView>(R.id.userPositionTextView).text = "${response.userPosition}"
                    requireView().findViewById<TextView>(R.id.userTournamentsCountTextView).text = "${response.userTournamentsPlayed}"
                }
            }
        }
    }
    //endregion

}
