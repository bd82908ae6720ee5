/*
 * Holds a player's account data as the server sends and receives it, and lets Android pass it
 * between components as a Parcelable. writeToParcel writes the fields one after another, and the
 * Parcel constructor reads them back in that same sequence, so both lists must change together or
 * every later field shifts. The CREATOR companion builds instances from a Parcel and also keeps
 * the shared currentUser, which other code sets after a login and clears on logout.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property except alternateMode and isBot is nullable and defaults to null, so a User can be
 * built with only some fields set, for example a sign-up form that has no id yet.
 */
data class User(
    var id: Int? = null,
    var username: String? = null,
    var plainPassword: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var gender: String? = null,
    var age: Int? = null,
    var chatEnabled: Boolean? = null,
    var alternateCards: Boolean? = null,
    var alternateMode: Boolean = false,
    var voicesMode: Int? = null,
    var profilePicture: String? = null,
    var facebookId: String? = null,
    var facebookProfilePicture: String? = null,
    var coins: Int? = null,
    var coinsEnabled: Boolean? = null,
    var effectivityRatio: Int? = null,
    var gamesPlayed: Int? = null,
    var position: Int? = null,
    var tournamentsWon: Int? = null,
    var isBot: Boolean = false
) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(null) as Int?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Boolean?,
        parcel.readValue(null) as Boolean?,
        parcel.readValue(null) as Boolean,
        parcel.readValue(null) as Int?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Boolean?,
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Int?,
        parcel.readValue(null) as Boolean
    )

    /**
     * Nullable numbers and booleans go through writeValue, which writes a type tag first, so a
     * null comes back as null. Strings use writeString, which also carries null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(username)
        parcel.writeString(plainPassword)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(gender)
        parcel.writeValue(age)
        parcel.writeValue(chatEnabled)
        parcel.writeValue(alternateCards)
        parcel.writeValue(alternateMode)
        parcel.writeValue(voicesMode)
        parcel.writeString(profilePicture)
        parcel.writeString(facebookId)
        parcel.writeString(facebookProfilePicture)
        parcel.writeValue(coins)
        parcel.writeValue(coinsEnabled)
        parcel.writeValue(effectivityRatio)
        parcel.writeValue(gamesPlayed)
        parcel.writeValue(position)
        parcel.writeValue(tournamentsWon)
        parcel.writeValue(isBot)
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Android finds this creator through the static CREATOR field; the companion also holds the
     * logged-in user.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        /**
         * The logged-in user for the whole process; the tests set it to null to start logged out
         * and read its username after a login.
         */
        var currentUser: User? = null

        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        /**
         * Returns size empty slots, as Parcelable.Creator requires when Android reads a typed
         * array of Users.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
