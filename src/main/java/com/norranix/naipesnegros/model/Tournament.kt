/*
 * Holds one tournament record (up to five round opponents, the stake, placement and per-round win
 * flags, and a finish time) and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle fields in the same order and with the same
 * encodings. CREATOR rebuilds instances through that constructor, and the companion's byte helpers
 * encode the nullable booleans.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Tournament(
    val firstRoundOpponentUser: User? = null,
    val secondRoundOpponentUser: User? = null,
    val thirdRoundOpponentUser: User? = null,
    val fourthRoundOpponentUser: User? = null,
    val fifthRoundOpponentUser: User? = null,
    val stake: Int,
    val isWinner: Boolean? = null,
    val isSecondPlace: Boolean? = null,
    var finishedAt: Date? = null,
    val isWinnerFirstRound: Boolean? = null,
    val isWinnerSecondRound: Boolean? = null,
    val isWinnerThirdRound: Boolean? = null,
    val isWinnerFourthRound: Boolean? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any new field must take the
     * same slot in both or every later value shifts.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readParcelable(User::class.java.classLoader),
        parcel.readInt(),
        deserializeOptionalBoolean(parcel.readByte()),
        deserializeOptionalBoolean(parcel.readByte()),
        parcel.readLong().takeIf { it != 0L }?.let { Date(it) },
        deserializeOptionalBoolean(parcel.readByte()),
        deserializeOptionalBoolean(parcel.readByte()),
        deserializeOptionalBoolean(parcel.readByte()),
        deserializeOptionalBoolean(parcel.readByte())
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(firstRoundOpponentUser, flags)
        parcel.writeParcelable(secondRoundOpponentUser, flags)
        parcel.writeParcelable(thirdRoundOpponentUser, flags)
        parcel.writeParcelable(fourthRoundOpponentUser, flags)
        parcel.writeParcelable(fifthRoundOpponentUser, flags)
        parcel.writeInt(stake)
        // For example, a null isWinner is written as byte 2 and read back as null.
        parcel.writeByte(serializeOptionalBoolean(isWinner))
        parcel.writeByte(serializeOptionalBoolean(isSecondPlace))
        // A null finishedAt is written as 0L, and the constructor turns 0L back into null, so a
        // Date at exactly the epoch also reads back as null.
        parcel.writeLong(finishedAt?.time ?: 0L)
        parcel.writeByte(serializeOptionalBoolean(isWinnerFirstRound))
        parcel.writeByte(serializeOptionalBoolean(isWinnerSecondRound))
        parcel.writeByte(serializeOptionalBoolean(isWinnerThirdRound))
        parcel.writeByte(serializeOptionalBoolean(isWinnerFourthRound))
    }

    /**
     * Returning 0 marks the parcel as holding no file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Tournament> {
        override fun createFromParcel(parcel: Parcel): Tournament {
            return Tournament(parcel)
        }

        /**
         * Slots start as null and the framework fills them.
         */
        override fun newArray(size: Int): Array<Tournament?> {
            return arrayOfNulls(size)
        }

        // Nullable booleans are stored as one byte: 0 = false, 1 = true, 2 = null
        private fun deserializeOptionalBoolean(value: Byte): Boolean? {
            // Any byte other than 0 or 1 reads as null, not only 2.
            return when (value) {
                0.toByte() -> false
                1.toByte() -> true
                else -> null
            }
        }

        private fun serializeOptionalBoolean(value: Boolean?): Byte {
            return when (value) {
                true -> 1
                false -> 0
                null -> 2
            }.toByte()
        }
    }
}
