/*
 * A round's tricks, hand user, finish time, number, quitter and six card strings are parcelled in
 * a fixed order that the Parcel constructor mirrors. allTricksPlayed and openTrick read the trick
 * list without changing it.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Round(
    var tricks: ArrayList<Trick>? = null,
    var handUser: User? = null,
    var finishedAt: Date? = null,
    var roundNumber: Int? = null,
    var userQuit: User? = null,
    var hostFirstCard: String? = null,
    var hostSecondCard: String? = null,
    var hostThirdCard: String? = null,
    var guestFirstCard: String? = null,
    var guestSecondCard: String? = null,
    var guestThirdCard: String? = null
) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Trick.CREATOR),
        parcel.readParcelable(User::class.java.classLoader),
        (parcel.readValue(null) as Long?)?.let { Date(it) },
        parcel.readValue(null) as Int?,
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    // True when every trick has both cards on the table
    fun allTricksPlayed(): Boolean {
        // A null list and an empty list both give true. For example, tricks [A complete, B missing
        // the other user's card] gives false.
        return tricks?.all { it.handUserCardPlayed != null && it.otherUserCardPlayed != null } ?: true
    }

    // The trick in play is the last one opened
    fun openTrick(): Trick? {
        // Null when tricks is null or empty.
        return tricks?.lastOrNull()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a negative count, and createTypedArrayList then returns null
        // rather than an empty list.
        parcel.writeTypedList(tricks)
        parcel.writeParcelable(handUser, flags)
        // Milliseconds since the epoch, or null, matching the Date rebuild in the constructor.
        parcel.writeValue(finishedAt?.time)
        parcel.writeValue(roundNumber)
        parcel.writeParcelable(userQuit, flags)
        // Card strings go through writeString, which carries null values through unchanged.
        parcel.writeString(hostFirstCard)
        parcel.writeString(hostSecondCard)
        parcel.writeString(hostThirdCard)
        parcel.writeString(guestFirstCard)
        parcel.writeString(guestSecondCard)
        parcel.writeString(guestThirdCard)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Round> {
        override fun createFromParcel(parcel: Parcel): Round {
            return Round(parcel)
        }

        override fun newArray(size: Int): Array<Round?> {
            return arrayOfNulls(size)
        }
    }
}
