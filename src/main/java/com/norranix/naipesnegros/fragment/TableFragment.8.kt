package com.norranix.naipesnegros.fragment

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.adapter.MessageAdapter
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.event.CoinsUpdate
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Message
import com.norranix.naipesnegros.model.User
import com.norranix.naipesnegros.model.response.RestResponse
import com.norranix.naipesnegros.network.RestApi
import com.norranix.naipesnegros.utils.InputUtils
import com.google.android.gms.ads.InterstitialAd
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class TableFragment : Fragment(), LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener, BackableFragment {
    private var game: Game? = null
    var dialog: DialogFragment? = null
    private var messages: ArrayList<Message?> = ArrayList()
    private var messagesAdapter: MessageAdapter? = null
    private var coinsDiscountedForGame = false
    private lateinit var mInterstitialAd: InterstitialAd

    private fun exchangeZ(onTop: View?) {
        onTop?.apply {
            bringToFront()
        }
    }

    /**
     * When both sides are null, for example with no open round and no current user, this also
     * returns true.
     */
    private fun userIsHand(): Boolean =
        game?.openRound?.handUser?.id == User.currentUser?.id

    private fun getDrawableByName(name: String): Drawable? {
        return ContextCompat.getDrawable(
            requireContext(),
            requireContext().resources.getIdentifier(name, "drawable", requireContext().packageName)
        )
    }

    private fun sendMessage() {
        InputUtils.hideKeyboard(requireActivity())

        // The message is added to the local list and shown before the server answers, and it is
        // not removed if the send fails.
        messages.add(
            Message(null, view!!.findViewById<EditText>(R.id.chatMessageEditText).text.toString())
        )

        messagesAdapter?.notifyDataSetChanged()
        view!!.findViewById<RecyclerView>(R.id.messagesRecyclerView).scrollToPosition(messages.size - 1)

        val api = retrofit.create(RestApi::class.java)

        val call = api.message(
            game?.id!!,
            Message(null, view!!.findViewById<EditText>(R.id.chatMessageEditText).text.toString())
        )

        // The text field is cleared only after its text has been read for both the local copy and
        // the request body.
        view!!.findViewById<EditText>(R.id.chatMessageEditText).setText("")

        call?.process { result: RestResponse?, error: Throwable? ->
            if (error != null) {
                // The dialog is only dismissed while the fragment is still attached to an
                // activity, since the callback can arrive after it has left.
                if (activity != null)
                    dialog?.dismissAllowingStateLoss()
                return@process
            } else if (!result?.ok!!) {
                if (activity != null)
                    dialog?.dismissAllowingStateLoss()
            }
        }
    }

    private fun discountCoins() {
        // The flag lets the stake come off only once for this fragment, however many times this is
        // called.
        if (!coinsDiscountedForGame) {
            coinsDiscountedForGame = true
            // Coins go down by the game's stake; a missing user or stake counts as 0. Example: 500
            // coins and a stake of 100 leave 400, which is also what the CoinsUpdate event
            // carries.
            val coins = (User.currentUser?.coins ?: 0) - (game?.stake ?: 0)
            User.currentUser?.coins = coins
            EventBus.getDefault().post(CoinsUpdate(coins))
        }
    }

    override fun onBackPressed() {
        // Back only hides the chat panel when it is showing; otherwise this does nothing.
        if (view!!.findViewById<ConstraintLayout>(R.id.chatLayout).visibility == View.VISIBLE) {
            view!!.findViewById<ConstraintLayout>(R.id.chatLayout).visibility = View.GONE
        }
    }

    class PendingDialog(
        val description: String,
        val title: String,
        val cancellable: Boolean,
        val okButtonText: String,
        val listener: AlertMessageDialog.NoticeDialogListener?,
        val autodismiss: Boolean
    )

    private class MyDragShadowBuilder(v: View) : View.DragShadowBuilder(v) {
        private val shadow: View = v

        /**
         * The shadow is the size of the dragged view, and the touch point is its centre. Example:
         * a 200x300 view gets its touch point at (100, 150).
         */
        override fun onProvideShadowMetrics(size: Point, touch: Point) {
            size.set(view.width, view.height)
            touch.set(view.width / 2, view.height / 2)
        }

        override fun onDrawShadow(canvas: Canvas) {
            // Alpha is set to fully opaque before drawing, so the shadow is drawn solid even if
            // the source view was faded.
            shadow.alpha = 1f
            shadow.draw(canvas)
        }
    }

    // Shows the interstitial ad when it is loaded, otherwise leaves the table right away.
    fun sendReport() {
        activity?.runOnUiThread {
            // Without a game id or an activity, the ad is skipped and the table is left at once.
            if (game?.id == null || activity == null) {
                backToPreviousScreen()
            } else {
                dialog?.dismissAllowingStateLoss()
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                } else {
                    backToPreviousScreen()
                }
            }
        }
    }

    private fun backToPreviousScreen() {
        // Without an activity there is nothing to navigate from, so this returns before any
        // request is made.
        if (activity == null)
            return

        // The player's tournament comes from the host side when the current user hosts the game,
        // and from the guest side otherwise.
        val tournament = if (
            User.currentUser?.id == game?.hostUser?.id) {
            game?.hostTournament
        } else {
            game?.guestTournament
        }

        if (tournament != null) {
            // A finished tournament goes to the prelounge; an unfinished one loads its stats by
            // stake first.
            if (tournament.finishedAt != null) {
                val call = retrofit.create(RestApi::class.java)
                    .prelounge(true)
                call?.process { response, _ ->
                    response?.prelounge?.let { prelounge ->
                        findNavController().navigate(
                            TableFragmentDirections.actionTableFragmentToTournamentFragment(
                                prelounge
                            )
                        )
                    }
                }
            } else {
                val call = retrofit.create(RestApi::class.java)
                    .tournament(tournament.stake)
                call?.process { response, _ ->
                    if (response?.tournament != null) {
                        findNavController().navigate(
                            TableFragmentDirections
                                .actionTableFragmentToTournamentStatsFragment(response.tournament)
                        )
                    } else {
                        // When no tournament comes back for the stake, the prelounge is used as
                        // the fallback target.
                        val call2 = retrofit.create(RestApi::class.java)
                            .prelounge(true)
                        call2?.process { response2, _ ->
                            response2?.prelounge?.let { prelounge ->
                                findNavController().navigate(
                                    TableFragmentDirections.actionTableFragmentToTournamentFragment(
                                        prelounge
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Games outside a tournament return to the lobby room for the same stake, or 0 when
            // there is no game.
            findNavController().navigate(
                TableFragmentDirections
                    .actionTableFragmentToLobbyRoomFragment(game?.stake ?: 0)
            )
        }
    }

}
