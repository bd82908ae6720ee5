/*
 * Builds the navigation actions that leave TableFragment. Each companion factory wraps its
 * arguments in a private NavDirections class, which gives back the action id and a Bundle. The
 * three targets are the tournament, tournament stats and lobby room screens.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.Prelounge
import com.norranix.naipesnegros.model.Tournament

import java.io.Serializable

class TableFragmentDirections private constructor() {
  companion object {
    /**
     * prelounge is optional, so calling this with no argument still gives a valid action that
     * carries a null prelounge.
     */
    fun actionTableFragmentToTournamentFragment(prelounge: Prelounge? = null): NavDirections =
        ActionTableFragmentToTournamentFragment(prelounge)

    fun actionTableFragmentToTournamentStatsFragment(tournament: Tournament): NavDirections =
        ActionTableFragmentToTournamentStatsFragment(tournament)

    fun actionTableFragmentToLobbyRoomFragment(stake: Int = 0): NavDirections =
        ActionTableFragmentToLobbyRoomFragment(stake)
  }

  private data class ActionTableFragmentToTournamentFragment(
    val prelounge: Prelounge? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_TableFragment_to_TournamentFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // As in TableFragmentArgs, the choice follows the Prelounge class and not the value; if
        // Prelounge is neither Parcelable nor Serializable, the key is left out without any error.
        if (Parcelable::class.java.isAssignableFrom(Prelounge::class.java)) {
          result.putParcelable("prelounge", this.prelounge as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Prelounge::class.java)) {
          result.putSerializable("prelounge", this.prelounge as Serializable?)
        }
        return result
      }
  }

  private data class ActionTableFragmentToTournamentStatsFragment(
    val tournament: Tournament
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_TableFragment_to_TournamentStatsFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // tournament is required here, so the casts are non-null.
        if (Parcelable::class.java.isAssignableFrom(Tournament::class.java)) {
          result.putParcelable("tournament", this.tournament as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Tournament::class.java)) {
          result.putSerializable("tournament", this.tournament as Serializable)
        } else {
          throw UnsupportedOperationException(Tournament::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionTableFragmentToLobbyRoomFragment(
    val stake: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_TableFragment_to_LobbyRoomFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The stake is always written, so the target screen reads 0 when the default is used.
        result.putInt("stake", this.stake)
        return result
      }
  }
}
