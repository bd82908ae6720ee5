/*
 * Holds a challenge: a user, an acceptance flag that may be null, a type string and an update
 * time, made Parcelable for Android. writeToParcel and the Parcel constructor must handle user,
 * accepted and type in the same order.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Challenge(
    val user: User,
    val accepted: Boolean?,
    val type: String,
    val updatedAt: Date
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readParcelable<User>(User::class.java.classLoader) ?: User(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString() ?: "",
        updatedAt = TODO("updatedAt")
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        // writeValue is used so that a null acceptance flag can be written and read back.
        parcel.writeValue(accepted)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable creator through the field named CREATOR. The constants here
     * are named for challenge kinds.
     */
    companion object CREATOR : Parcelable.Creator<Challenge> {
        const val ENVIDO = "envido"
        const val REAL_ENVIDO = "real_envido"
        const val FALTA_ENVIDO = "falta_envido"
        const val TRUCO = "truco"
        const val RETRUCO = "retruco"
        const val VALECUATRO = "valecuatro"

        override fun createFromParcel(parcel: Parcel): Challenge {
            return Challenge(parcel)
        }

        override fun newArray(size: Int): Array<Challenge?> {
            return arrayOfNulls(size)
        }
    }
}
