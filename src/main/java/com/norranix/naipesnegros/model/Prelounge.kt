/*
 * Carries three nullable counts that Android can pass through a Parcel; writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable

data class Prelounge(
    var connected : Int? = null,
    var inLounge : Int? = null,
    var playing : Int? = null
    ) : Parcelable {
    /**
     * The as? Int cast yields null for a stored null, so absent counts survive the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(connected)
        parcel.writeValue(inLounge)
        parcel.writeValue(playing)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<Prelounge> {
        override fun createFromParcel(parcel: Parcel): Prelounge {
            return Prelounge(parcel)
        }

        override fun newArray(size: Int): Array<Prelounge?> {
            return arrayOfNulls(size)
        }
    }


}
