/*
 * Shows a list of lounge entries in a RecyclerView, with one cell_user row per entry drawn from
 * the entry's user and stake. The adapter only passes its list element, listener, context and
 * image base URL to ViewHolder.bind. bind fills the views and keeps the entry, so a tap on the row
 * can hand that entry to the listener. Rows are recycled, so bind resets the stake views'
 * visibility and the avatar on every call instead of relying on what the row showed before.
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
import com.norranix.naipesnegros.extension.px
import com.norranix.naipesnegros.model.LoungeEntry
import com.bumptech.glide.Glide

class LoungeEntryAdapter(
    val loungeEntries: ArrayList<LoungeEntry>,
    val listener: ViewHolder.IViewHolderClicks?,
    val context: Context,
    val imagesUrl: String
) : RecyclerView.Adapter<LoungeEntryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_user, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The list is read by index without a copy, so a change in its size must be reported to
        // the adapter before the next bind.
        val loungeEntry = loungeEntries[position]

        viewHolder.bind(loungeEntry, listener, context, imagesUrl)
    }

    override fun getItemCount(): Int = loungeEntries.size

    /**
     * Looks up the row's subviews once when it is built and registers itself as the row's click
     * listener, so a tap reaches whichever entry was bound last.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set by bind and read by onClick, so a tap before the first bind would find it
         * uninitialised.
         */
        private lateinit var loungeEntry: LoungeEntry

        private var listener: IViewHolderClicks? = null

        private val avatarImageView = itemView.findViewById<ImageView>(R.id.profilePictureImageView)
        private val nicknameTextView = itemView.findViewById<TextView>(R.id.nicknameTextView)
        private val friendlyTextView = itemView.findViewById<TextView>(R.id.friendlyTextView)
        private val standTextView = itemView.findViewById<TextView>(R.id.standTextView)
        private val coinImageView = itemView.findViewById<ImageView>(R.id.coinImageView)
        private val effectivityRatioTextView = itemView.findViewById<TextView>(R.id.effectivityRatioTextView)
        private val effectivityRatioMaskImageView = itemView.findViewById<ImageView>(R.id.effectivityRatioMaskImageView)
        private val alternateModeTextView = itemView.findViewById<TextView>(R.id.alternateModeTextView)

        private var imagesUrl: String = ""

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(loungeEntry: LoungeEntry, listener: IViewHolderClicks?, context: Context, imagesUrl: String) {
            this.loungeEntry = loungeEntry
            this.listener = listener
            this.imagesUrl = imagesUrl

            nicknameTextView.text = loungeEntry.user.username

            // A stake of 0 marks a friendly game: the friendly label shows while the stake label
            // and coin hide, and any other stake flips all three.
            friendlyTextView.visibility = if (loungeEntry.stake == 0) View.VISIBLE else View.GONE
            standTextView.visibility = if (loungeEntry.stake == 0) View.GONE else View.VISIBLE
            coinImageView.visibility = if (loungeEntry.stake == 0) View.GONE else View.VISIBLE
            // Only a positive stake writes text; for example, stake 20 reads "Por 20".
            if (loungeEntry.stake > 0) {
                standTextView.text = "Por ${loungeEntry.stake}"
            }

            // A null ratio shows as 0%, as the mask below treats it.
            effectivityRatioTextView.text = "${loungeEntry.user.effectivityRatio ?: 0}%"
            // The mask narrows as the ratio grows, using integer arithmetic. Ratio 50 gives
            // 67*50/100 = 33, so the width is 68-33 = 35 before px; ratio 0 gives 68 and ratio 100
            // gives 1.
            effectivityRatioMaskImageView.layoutParams.width = (68 - (67 * (loungeEntry.user.effectivityRatio ?: 0) / 100)).px

            // The picture value is appended straight to imagesUrl, so any separator between them
            // must already be part of one of the two strings.
            if (loungeEntry.user.profilePicture != null) {
                Glide.with(context)
                    .load("$imagesUrl${loungeEntry.user.profilePicture}")
                    .into(avatarImageView)
            } else {
                // Clearing the image stops a recycled row from keeping the previous user's avatar.
                avatarImageView.setImageBitmap(null)
            }

            // A true alternateMode shows "a 15" and a false one shows "a 30".
            alternateModeTextView.text = if (loungeEntry.user.alternateMode) "a 15" else "a 30"
        }

        override fun onClick(view: View) {
            // Forwards the bound entry; with a null listener the tap does nothing.
            listener?.onClick(loungeEntry)
        }

        interface IViewHolderClicks {
            fun onClick(loungeEntry: LoungeEntry)
        }
    }
}
