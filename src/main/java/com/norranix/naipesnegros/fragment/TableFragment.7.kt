package com.norranix.naipesnegros.fragment

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.dialog.AlertMessageDialog
import com.norranix.naipesnegros.dialog.LoadingDialog
import com.norranix.naipesnegros.iface.BackableFragment
import com.norranix.naipesnegros.logic.GameLogic
import com.norranix.naipesnegros.model.CardValues
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.User

class TableFragment : Fragment(), LoadingDialog.LoadingDialogListener,
    AlertMessageDialog.NoticeDialogListener, BackableFragment {

    private var game: Game? = null

    private var firstCardInHand: String? = null
    private var secondCardInHand: String? = null
    private var thirdCardInHand: String? = null

    // Refreshes the three hand cards, the cards played on the table and the opponent's pair
    // when a round is finished.
    private fun displayCardsState() {
        // The host reads the host fields and everyone else reads the guest fields, so a user who
        // matches neither id is shown the guest hand.
        if (game?.hostUser?.id == User.currentUser?.id) {
            firstCardInHand = game?.openRound?.hostFirstCard
            secondCardInHand = game?.openRound?.hostSecondCard
            thirdCardInHand = game?.openRound?.hostThirdCard
        } else {
            firstCardInHand = game?.openRound?.guestFirstCard
            secondCardInHand = game?.openRound?.guestSecondCard
            thirdCardInHand = game?.openRound?.guestThirdCard
        }

        val cardsPlayedByMe = game?.openRound?.tricks?.map {
            if (userIsHand()) it.handUserCardPlayed else it.otherUserCardPlayed
        }?.filterNotNull()

        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.visibility =
            View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.visibility =
            View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.visibility =
            View.VISIBLE

        // Offsets are reset on every refresh so each button starts back at its layout position
        // before visibility and images are applied.
        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.translationX = 0.0f
        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.translationY = 0.0f
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.translationX = 0.0f
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.translationY = 0.0f
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.translationX = 0.0f
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.translationY = 0.0f


        requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.setImageDrawable(
            getDrawableByName(
                "card_$firstCardInHand" + "_" + cardsColor()
            )
        )
        requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.setImageDrawable(
            getDrawableByName(
                "card_$secondCardInHand" + "_" + cardsColor()
            )
        )
        requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.setImageDrawable(
            getDrawableByName(
                "card_$thirdCardInHand" + "_" + cardsColor()
            )
        )

        val allCardsInHand = arrayListOf(firstCardInHand, secondCardInHand, thirdCardInHand)
        cardsPlayedByMe?.forEach { cardPlayed ->
            if (allCardsInHand.indexOf(cardPlayed) > -1) {
                allCardsInHand.removeAt(allCardsInHand.indexOf(cardPlayed))
            }
        }

        // If there are no tricks, cardsPlayedByMe is null and null != -1 is true, so the button is
        // hidden. With an empty list, indexOf returns -1 and the button stays visible.
        if (cardsPlayedByMe?.indexOf(firstCardInHand) != -1)
            requireView().findViewById<ImageButton>(R.id.firstCardImageButton)?.visibility =
                View.GONE

        if (cardsPlayedByMe?.indexOf(secondCardInHand) != -1)
            requireView().findViewById<ImageButton>(R.id.secondCardImageButton)?.visibility =
                View.GONE

        if (cardsPlayedByMe?.indexOf(thirdCardInHand) != -1)
            requireView().findViewById<ImageButton>(R.id.thirdCardImageButton)?.visibility =
                View.GONE

        // All six table slots are hidden first. Slots for tricks not reached yet stay hidden, and
        // the loop below shows only the ones that have a card.
        requireView().findViewById<ImageView>(R.id.cardInTable1ImageView)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable2ImageView)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable3ImageView)?.visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.cardInTable1OpponentImageView)?.visibility =
            View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)?.visibility =
            View.GONE
        requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)?.visibility =
            View.GONE

        game?.openRound?.tricks?.forEachIndexed { index, trick ->
            val myCardPlayed =
                if (userIsHand()) trick.handUserCardPlayed else trick.otherUserCardPlayed
            // The trick decides which slot is used, and the boolean picks my slot (false) or the
            // opponent's slot (true).
            val imageViewMy = getCardInTableByTrick(trick, false)
            if (myCardPlayed != null) {
                imageViewMy?.setImageDrawable(
                    getDrawableByName(
                        "card_table" + getCardInTablePositionByTrick(trick) + myCardPlayed + "_" + cardsColor()
                    )
                )
                imageViewMy?.visibility = View.VISIBLE
            } else {
                imageViewMy?.visibility = View.GONE
            }
            val oponentCardPlayed =
                if (userIsHand()) trick.otherUserCardPlayed else trick.handUserCardPlayed
            val imageViewOpponent = getCardInTableByTrick(trick, true)
            if (oponentCardPlayed != null) {
                imageViewOpponent?.setImageDrawable(
                    getDrawableByName(
                        "card_table" + getCardInTablePositionByTrick(trick) + oponentCardPlayed + "_" + cardsColor()
                    )
                )
                imageViewOpponent?.visibility = View.VISIBLE

                // A non-null cardWasPlayedByUser that is not the current user marks a fresh
                // opponent play. Clearing it after the sound means later refreshes of the same
                // state stay silent.
                if (game?.cardWasPlayedByUser != null && game?.cardWasPlayedByUser?.id != User.currentUser?.id) {
                    // The card was played by the opponent; only the last trick plays its sound
                    val isLastTrick = game?.openRound?.tricks?.let { tricks ->
                        val tricksSize = tricks.size
                        // indexOf uses equality, so if two tricks compare equal this finds the
                        // first one rather than this trick.
                        val trickIndex = tricks.indexOf(trick)
                        trickIndex == tricksSize - 1
                    }
                    if (isLastTrick == true) {
                        game?.cardWasPlayedByUser = null
                        soundManager.playCardSound(oponentCardPlayed)
                    }
                }
            } else {
                imageViewOpponent?.visibility = View.GONE
            }

            // exchangeZ is applied to the card that should appear on top. A decided trick raises
            // the winner's card.
            if (trick.trickWinner != null) {
                if (trick.trickWinner?.id == User.currentUser?.id) {
                    exchangeZ(imageViewMy)
                } else {
                    exchangeZ(imageViewOpponent)
                }
            } else if (index == 0 && GameLogic.userIsHand(game)) {
                exchangeZ(imageViewMy)
            } else if (index == 1 || index == 2) {
                if (game?.openRound?.tricks?.first()?.trickWinner?.id == User.currentUser?.id) {
                    exchangeZ(imageViewMy)
                } else {
                    exchangeZ(imageViewOpponent)
                }
            } else {
                exchangeZ(imageViewOpponent)
            }
        }

        // The opponent's pair is revealed only once the round is finished and the secondary
        // challenge was made and accepted.
        if (game?.openRound?.finishedAt != null && GameLogic.secondaryChallengeWasMadeAndAccepted(
                game
            )
        ) {
            val hisCardsPlayed = game?.openRound?.tricks?.map {
                if (userIsHand()) it.otherUserCardPlayed else it.handUserCardPlayed
            }?.filterNotNull()

            val myFirstCard: String?
            val mySecondCard: String?
            val myThirdCard: String?
            val hisFirstCard: String?
            val hisSecondCard: String?
            val hisThirdCard: String?
            if (game?.hostUser?.id == User.currentUser?.id) {
                myFirstCard = game?.openRound?.hostFirstCard
                mySecondCard = game?.openRound?.hostSecondCard
                myThirdCard = game?.openRound?.hostThirdCard
                hisFirstCard = game?.openRound?.guestFirstCard
                hisSecondCard = game?.openRound?.guestSecondCard
                hisThirdCard = game?.openRound?.guestThirdCard
            } else {
                myFirstCard = game?.openRound?.guestFirstCard
                mySecondCard = game?.openRound?.guestSecondCard
                myThirdCard = game?.openRound?.guestThirdCard
                hisFirstCard = game?.openRound?.hostFirstCard
                hisSecondCard = game?.openRound?.hostSecondCard
                hisThirdCard = game?.openRound?.hostThirdCard
            }

            // These !! assertions throw if any of the six dealt cards is missing in a finished
            // round.
            val opponentPairValue =
                CardValues.getPairValue(hisFirstCard!!, hisSecondCard!!, hisThirdCard!!)
            val myPairValue =
                CardValues.getPairValue(myFirstCard!!, mySecondCard!!, myThirdCard!!)

            // Nothing to show when my pair wins, or ties while I'm hand
            if (opponentPairValue <= myPairValue) {
                if (userIsHand() || opponentPairValue != myPairValue) {
                    return
                }
            }

            val opponentPair =
                CardValues.getPair(hisFirstCard, hisSecondCard, hisThirdCard)

            // Cards the opponent already played are removed from the pair because they already
            // show in the trick slots. Only one matching entry is removed per card. If
            // hisCardsPlayed is null, the null != -1 check counts every card as played.
            if (hisCardsPlayed?.indexOf(hisFirstCard) != -1 && opponentPair.indexOf(hisFirstCard) != -1) {
                opponentPair.removeAt(opponentPair.indexOf(hisFirstCard))
            }

            if (hisCardsPlayed?.indexOf(hisSecondCard) != -1 && opponentPair.indexOf(hisSecondCard) != -1) {
                opponentPair.removeAt(opponentPair.indexOf(hisSecondCard))
            }

            if (hisCardsPlayed?.indexOf(hisThirdCard) != -1 && opponentPair.indexOf(hisThirdCard) != -1) {
                opponentPair.removeAt(opponentPair.indexOf(hisThirdCard))
            }

            // Remaining pair cards fill the slots from the right. For example, with one card
            // already played and two left, they go to center and right, and the left slot keeps
            // whatever the trick loop set. A size of 0 reveals nothing.
            when (opponentPair.size) {
                1 -> {
                    // The "card_table_right_" prefix differs from the trick-slot names built with
                    // getCardInTablePositionByTrick, so the drawable names must match this exact
                    // spelling.
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_right_" + opponentPair[0] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.visibility = View.VISIBLE
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_center_" + opponentPair[0] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_right_" + opponentPair[1] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.visibility = View.VISIBLE
                }
                3 -> {
                    requireView().findViewById<ImageView>(R.id.cardInTable1OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_" + opponentPair[0] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_center_" + opponentPair[1] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.setImageDrawable(
                            getDrawableByName(
                                "card_table_right_" + opponentPair[2] + "_" + cardsColor()
                            )
                        )
                    requireView().findViewById<ImageView>(R.id.cardInTable1OpponentImageView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cardInTable2OpponentImageView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cardInTable3OpponentImageView)
                        ?.visibility = View.VISIBLE
                }
            }
        }
    }
}
