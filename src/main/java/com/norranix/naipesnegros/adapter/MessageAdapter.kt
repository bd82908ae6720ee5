/*
 * Shows chat messages in a RecyclerView with two kinds of row. getItemViewType picks the kind from
 * the message, and onCreateViewHolder inflates the matching layout. Messages without a user use
 * cell_message through ViewHolder, and messages with a user use cell_message_opponent through
 * OpponentViewHolder, which also loads the sender's avatar. onBindViewHolder then dispatches on
 * the holder's class, passing the image base URL only to the opponent holder.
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
import com.norranix.naipesnegros.model.Message
import com.bumptech.glide.Glide

class MessageAdapter(
    private val messages: ArrayList<Message>,
    val context: Context,
    val imagesUrl: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both branches assign it, so any viewType other than CELL_USER, CELL_OPPONENT included,
        // gets the opponent layout.
        lateinit var viewHolder: RecyclerView.ViewHolder

        if (viewType == CELL_USER) {
            val view = inflater.inflate(R.layout.cell_message, parent, false)

            viewHolder = ViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.cell_message_opponent, parent, false)

            viewHolder = OpponentViewHolder(view)
        }

        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // An exception while binding is printed and swallowed, leaving the row with whatever
        // content it held before.
        try {
            if (viewHolder is ViewHolder) {
                viewHolder.bind(messages[position], context)
            } else if (viewHolder is OpponentViewHolder) {
                viewHolder.bind(messages[position], context, imagesUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        // A message with a user is typed CELL_OPPONENT and one with a null user is typed
        // CELL_USER; this is the value onCreateViewHolder later receives as viewType.
        return if (messages[position].user != null) CELL_OPPONENT else CELL_USER
    }

    /**
     * Shows only the message text, with no avatar and no image URL.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var message: Message

        private val textBubbleTextView = itemView.findViewById<TextView>(R.id.textBubbleTextView)

        fun bind(message: Message, context: Context) {
            this.message = message

            textBubbleTextView.text = message.text
        }
    }

    /**
     * Binds the text and the avatar; the avatar URL is imagesUrl followed directly by the sender's
     * profilePicture.
     */
    class OpponentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var message: Message

        private val avatarImageView = itemView.findViewById<ImageView>(R.id.avatarImageView)
        private val textBubbleTextView = itemView.findViewById<TextView>(R.id.textBubbleTextView)

        private var imagesUrl: String = ""

        fun bind(message: Message, context: Context, imagesUrl: String) {
            this.message = message
            this.imagesUrl = imagesUrl

            textBubbleTextView.text = message.text

            if (message.user?.profilePicture != null) {
                Glide.with(context)
                    .load("$imagesUrl${message.user?.profilePicture}")
                    .into(avatarImageView)
            } else {
                // Without this, a recycled row would keep another sender's avatar.
                avatarImageView.setImageBitmap(null)
            }
        }
    }

    companion object {
        /**
         * The two values only need to differ, since getItemViewType and onCreateViewHolder compare
         * against them.
         */
        const val CELL_USER = 1
        const val CELL_OPPONENT = 2
    }
}
