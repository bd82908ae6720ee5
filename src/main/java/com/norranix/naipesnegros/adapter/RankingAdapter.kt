/*
 * Shows a ranking of users with one cell_ranking_item row per user, giving the user's place,
 * username, tournaments won and avatar. The adapter passes the adapter position along with the
 * user, so the place shown follows list order rather than any field of the user. Each ViewHolder
 * keeps the last bound user, listener and image URL, and registers itself as its row's click
 * listener.
 */
package com.norranix.naipesnegros.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.Ranking
import com.norranix.naipesnegros.model.User
import com.bumptech.glide.Glide

class RankingAdapter(
    var users: List<User>,
    var listener: ViewHolder.IViewHolderClicks,
    var context: Context,
    val imagesUrl: String
) : RecyclerView.Adapter<RankingAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_ranking_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val user = users[position]
        // The position goes along so the row can show its place in the list.
        viewHolder.bind(position, user, listener, context, imagesUrl)
    }

    override fun getItemCount(): Int = users.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var user: User? = null
        private var listener: IViewHolderClicks? = null

        private val positionTextView = itemView.findViewById<TextView>(R.id.positionTextView)
        private val nicknameTextView = itemView.findViewById<TextView>(R.id.nicknameTextView)
        private val tournamentsWonCountTextView = itemView.findViewById<TextView>(R.id.tournamentsWonCountTextView)
        private val avatarImageView = itemView.findViewById<ImageView>(R.id.avatarImageView)

        /**
         * Stays null until the first bind.
         */
        private var imagesUrl: String? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(position: Int, user: User, listener: IViewHolderClicks?, context: Context, imagesUrl: String) {
            this.user = user
            this.listener = listener
            this.imagesUrl = imagesUrl

            nicknameTextView.text = user.username

            // Positions start at 0, so the first row shows "1" and the tenth shows "10".
            positionTextView.text = "${(position + 1)}"
            // The count is shown as plain decimal text, so 0 reads "0".
            tournamentsWonCountTextView.text = "${user.tournamentsWon}"

            // Views are recycled, so the no-picture branch clears the image or a previous
            // user's avatar would remain.
            if (user.profilePicture != null) {
                Glide.with(context)
                    .load("$imagesUrl${user.profilePicture}")
                    .into(avatarImageView)
            } else {
                avatarImageView.setImageBitmap(null)
            }
        }

        override fun onClick(view: View) {
        }

        interface IViewHolderClicks {
            fun onClick(ranking: Ranking)
        }
    }
}
