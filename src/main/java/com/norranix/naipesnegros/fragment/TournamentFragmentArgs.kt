/*
 * Packs and unpacks the optional prelounge navigation argument of the tournament screen, choosing
 * Parcelable or Serializable storage by checking at run time which one Prelounge implements.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.norranix.naipesnegros.model.Prelounge
import java.io.Serializable

data class TournamentFragmentArgs(
        val prelounge: Prelounge? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // If Prelounge implements neither interface, the key is left out and an empty bundle is
        // returned.
        if (Parcelable::class.java.isAssignableFrom(Prelounge::class.java)) {
            result.putParcelable("prelounge", this.prelounge as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Prelounge::class.java)) {
            result.putSerializable("prelounge", this.prelounge as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TournamentFragmentArgs {
            // Sets the class loader so the stored object can be rebuilt as this app's Prelounge
            // class.
            bundle.classLoader = TournamentFragmentArgs::class.java.classLoader
            val __prelounge : Prelounge?
            if (bundle.containsKey("prelounge")) {
                if (Parcelable::class.java.isAssignableFrom(Prelounge::class.java) ||
                        Serializable::class.java.isAssignableFrom(Prelounge::class.java)) {
                    __prelounge = bundle.get("prelounge") as Prelounge?
                } else {
                    throw UnsupportedOperationException(Prelounge::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                __prelounge = null
            }
            return TournamentFragmentArgs(__prelounge)
        }
    }
}
