/*
 * Carries the optional Game argument for TableFragment through navigation, writing it into a
 * Bundle with toBundle and rebuilding it with fromBundle.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.norranix.naipesnegros.model.Game

import java.io.Serializable

data class TableFragmentArgs(
    val game: Game? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The checks look at the Game class itself, not at the value, so a null game is still
        // written under "game"; if Game is neither Parcelable nor Serializable, nothing is
        // written.
        if (Parcelable::class.java.isAssignableFrom(Game::class.java)) {
            result.putParcelable("game", this.game as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Game::class.java)) {
            result.putSerializable("game", this.game as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TableFragmentArgs {
            // The bundle uses this class's loader, so it can rebuild the app's Game class when it
            // reads the stored value.
            bundle.classLoader = TableFragmentArgs::class.java.classLoader
            val __game : Game?
            if (bundle.containsKey("game")) {
                if (Parcelable::class.java.isAssignableFrom(Game::class.java) ||
                    Serializable::class.java.isAssignableFrom(Game::class.java)) {
                    // A null stored under "game" comes back as null here.
                    __game = bundle.get("game") as Game?
                } else {
                    throw UnsupportedOperationException(Game::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key gives null, the same as the constructor default.
                __game = null
            }
            return TableFragmentArgs(__game)
        }
    }
}
