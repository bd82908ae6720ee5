/*
 * Carries a coin package's id, coin count and price as three Ints, and lets Android pass it
 * between components by flattening it into a Parcel.
 */
package com.norranix.naipesnegros.model

import android.os.Parcel
import android.os.Parcelable

data class CoinPackage (
    val id: Int,
    val coins: Int,
    val price: Int
) : Parcelable {
    /**
     * Reads the three Ints in the order writeToParcel writes them (id, coins, price); changing
     * only one of the two orders would swap fields on read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(coins)
        parcel.writeInt(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoinPackage> {
        override fun createFromParcel(parcel: Parcel): CoinPackage {
            return CoinPackage(parcel)
        }

        override fun newArray(size: Int): Array<CoinPackage?> {
            return arrayOfNulls(size)
        }
    }
}
