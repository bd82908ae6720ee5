/*
 * Carries an optional Tournament as a navigation argument, moving it to and from a Bundle under
 * the key "tournament". toBundle picks putParcelable or putSerializable by checking at runtime
 * which interface Tournament implements, and fromBundle reads the value back with a plain get and
 * a cast.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.norranix.naipesnegros.model.Tournament
import java.io.Serializable

data class TournamentStatsFragmentArgs(
    val tournament: Tournament? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Tournament implementing both is stored as Parcelable;
        // if it implements neither, no key is written and fromBundle later yields null.
        if (Parcelable::class.java.isAssignableFrom(Tournament::class.java)) {
            result.putParcelable("tournament", this.tournament as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Tournament::class.java)) {
            result.putSerializable("tournament", this.tournament as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TournamentStatsFragmentArgs {
            // The class loader is set before reading so a stored Tournament can be rebuilt with
            // this app's classes.
            bundle.classLoader = TournamentStatsFragmentArgs::class.java.classLoader
            val __tournament : Tournament?
            if (bundle.containsKey("tournament")) {
                if (Parcelable::class.java.isAssignableFrom(Tournament::class.java) ||
                        Serializable::class.java.isAssignableFrom(Tournament::class.java)) {
                    __tournament = bundle.get("tournament") as Tournament?
                } else {
                    throw UnsupportedOperationException(Tournament::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key is not an error: the argument falls back to its null default.
                __tournament = null
            }
            return TournamentStatsFragmentArgs(__tournament)
        }
    }
}
