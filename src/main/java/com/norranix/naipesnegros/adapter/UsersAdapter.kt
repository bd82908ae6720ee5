/*
 * Shows users in a RecyclerView with the cell_user layout, filling in each row's username and a
 * stake label. The stake label is chosen at random on every bind rather than read from the user,
 * so rebinding the same row can change it. Each ViewHolder keeps its bound user and listener and
 * forwards a tap on the row to the listener together with that user.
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
import com.norranix.naipesnegros.model.User

class UsersAdapter(
    var users: List<User>,
    var listener: ViewHolder.IViewHolderClicks,
    var context: Context
) : RecyclerView.Adapter<UsersAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only the avatar, nickname, friendly, stand and coin views of this layout are looked up
        // here.
        val view = inflater.inflate(R.layout.cell_user, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val user = users[position]
        viewHolder.bind(user, listener, context)
    }

    override fun getItemCount(): Int = users.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set by bind and read by onClick, so a tap before the first bind would throw.
         */
        private lateinit var user: User
        private var listener: IViewHolderClicks? = null

        private val avatarImageView = itemView.findViewById<ImageView>(R.id.avatarImageView)
        private val nicknameTextView = itemView.findViewById<TextView>(R.id.nicknameTextView)
        private val friendlyTextView = itemView.findViewById<TextView>(R.id.friendlyTextView)
        private val standTextView = itemView.findViewById<TextView>(R.id.standTextView)
        private val coinImageView = itemView.findViewById<ImageView>(R.id.coinImageView)

        /**
         * Registering once here works because onClick always reads the current user and listener
         * fields.
         */
        init {
            itemView.setOnClickListener(this)
        }

        fun bind(user: User, listener: IViewHolderClicks?, context: Context) {
            this.user = user
            this.listener = listener

            nicknameTextView.text = user.username

            // Draws 0, 1 or 2 on each bind. A draw of 0 shows the friendly label and hides the
            // stake label and coin; 1 shows "Por 10" and 2 shows "Por 5".
            val random = (0..2).random()
            if (random == 0) {
                friendlyTextView.visibility = View.VISIBLE
                standTextView.visibility = View.GONE
                coinImageView.visibility = View.GONE
            } else {
                friendlyTextView.visibility = View.GONE
                standTextView.visibility = View.VISIBLE
                coinImageView.visibility = View.VISIBLE

                if (random == 2) {
                    standTextView.text = "Por 5"
                } else {
                    standTextView.text = "Por 10"
                }
            }
        }

        override fun onClick(view: View) {
            // A null listener makes the tap a no-op.
            listener?.onClick(user)
        }

        interface IViewHolderClicks {
            fun onClick(user: User)
        }
    }
}
