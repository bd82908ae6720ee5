/*
 * A mutable game snapshot that is Parcelable: writeToParcel flattens it field by field, and the
 * Parcel constructor, reached through CREATOR, rebuilds it in the same order. Nullable numbers and
 * flags go through writeValue, and nested Round, User and Tournament objects go through
 * writeParcelable. The abandonedAt Date is stored as epoch milliseconds, so every null survives
 * the round trip.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * As a data class, its equals and hashCode compare all twenty-two properties, including the nested
 * objects.
 */
data class Game(
    var id: Int? = null,
    var openRound: Round? = null,
    var hostUser: User? = null,
    var guestUser: User? = null,
    var turnUser: User? = null,
    var userWon: User? = null,
    var abandonedAt: Date? = null,
    var changedCoins: Boolean? = null,
    var alternateMode: Boolean? = null,
    var hostScore: Int? = null,
    var guestScore: Int? = null,
    var hostTournament: Tournament? = null,
    var guestTournament: Tournament? = null,
    var stake: Int? = null,
    var secondsRemaining: Long? = null,
    var playKey: String? = null,
    var playCount: Int? = null,
    var cardWasPlayedByUser: User? = null,
    var displayChallengeAccepted: Boolean? = null,
    var displayChallengeDenied: Boolean? = null,
    var displayChallengeScore: Int? = null,
    var displayChallengeOtherScore: Int? = null
) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(null) as Int?,
        parcel.readParcelable(Round::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        (parcel.readValue(null) as Long?)?.let { Date(it) },
        parcel.readValue(null) as Boolean?,
        parcel.readValue(null) as Boolean?,
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Int?,
        parcel.readParcelable(Tournament::class.java.classLoader),
        parcel.readParcelable(Tournament::class.java.classLoader),
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Long?,
        parcel.readString(),
        parcel.readValue(null) as Int?,
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readValue(null) as Boolean?,
        parcel.readValue(null) as Boolean?,
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Int?
    )

    /**
     * Adding or reordering a property needs the same change in the Parcel constructor; a mismatch
     * shifts every later read onto the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue stores a type tag first, so a null Int reads back as null rather than 0.
        parcel.writeValue(id)
        // A null nested object is written as a null marker, and readParcelable returns null for
        // it.
        parcel.writeParcelable(openRound, flags)
        parcel.writeParcelable(hostUser, flags)
        parcel.writeParcelable(guestUser, flags)
        parcel.writeParcelable(turnUser, flags)
        parcel.writeParcelable(userWon, flags)
        // Example: a Date of 1000 ms writes the Long 1000 and is rebuilt as Date(1000); a null
        // Date writes null, and the constructor's let is skipped.
        parcel.writeValue(abandonedAt?.time)
        parcel.writeValue(changedCoins)
        parcel.writeValue(alternateMode)
        parcel.writeValue(hostScore)
        parcel.writeValue(guestScore)
        parcel.writeParcelable(hostTournament, flags)
        parcel.writeParcelable(guestTournament, flags)
        parcel.writeValue(stake)
        parcel.writeValue(secondsRemaining)
        parcel.writeString(playKey)
        parcel.writeValue(playCount)
        parcel.writeParcelable(cardWasPlayedByUser, flags)
        parcel.writeValue(displayChallengeAccepted)
        parcel.writeValue(displayChallengeDenied)
        parcel.writeValue(displayChallengeScore)
        parcel.writeValue(displayChallengeOtherScore)
    }

    /**
     * 0 because the contents hold no file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Game> {
        override fun createFromParcel(parcel: Parcel): Game {
            return Game(parcel)
        }

        override fun newArray(size: Int): Array<Game?> {
            return arrayOfNulls(size)
        }
    }
}
