/*
 * Holds one trick: the card each of two users played, its number, winner, finish time and
 * challenges. Two query methods pick a challenge by its accepted state. Only the cards, number and
 * winner cross a parcel.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Trick(
    var handUserCardPlayed: String? = null,
    var otherUserCardPlayed: String? = null,
    var trickNumber: Int = 0,
    var trickWinner: User? = null,
    var finishedAt: Date? = null,
    var challenges: ArrayList<Challenge>? = null
  ) : Parcelable {
  /**
   * Reads in the same order writeToParcel writes; finishedAt comes back null and challenges as an
   * empty list, since neither is written.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readString(),
      parcel.readInt(),
      parcel.readParcelable(User::class.java.classLoader),
      null,
    arrayListOf()) {
  }

  /**
   * Pending means accepted is null; with pending entries at indices 1 and 3, index 3 is returned.
   */
  fun openChallenge(): Challenge? {
    return if(challenges != null && challenges!!.size > 0){
      val pending = challenges!!.filter { it.accepted == null}
      if(pending.isNotEmpty()) pending.last()
      else null
    } else null
  }

  // Among the answered challenges, returns the one updated most recently
  fun lastRepliedChallenge(): Challenge? {
    return if(challenges != null && challenges!!.size > 0){
      val replied = challenges!!.filter { it.accepted != null }
      if(replied.size > 1) {
        var last: Challenge? = null
        replied.forEach(fun(challenge: Challenge){
            // Strict greater-than keeps the earlier-listed challenge when updatedAt values are
            // equal.
            if(last == null || challenge.updatedAt > last!!.updatedAt) last = challenge
        })
        last
      } else if(replied.size == 1) replied.last()
      else null
    } else null
  }

  /**
   * Write order must match the parcel constructor's read order.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(handUserCardPlayed)
    parcel.writeString(otherUserCardPlayed)
    parcel.writeInt(trickNumber)
    parcel.writeParcelable(trickWinner, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Trick> {
    override fun createFromParcel(parcel: Parcel): Trick {
      return Trick(parcel)
    }

    override fun newArray(size: Int): Array<Trick?> {
      return arrayOfNulls(size)
    }
  }
}
