/*
 * Builds the navigation actions that leave the tournament screen, each pairing an action id with a
 * bundle of its arguments. The class cannot be instantiated, so callers use the companion
 * factories; TournamentFragment uses the stats action after a tournament is created.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Tournament
import java.io.Serializable

class TournamentFragmentDirections private constructor() {
    /**
     * The tournament is required, so a type that is neither Parcelable nor Serializable throws
     * here instead of sending an empty bundle.
     */
    private data class ActionTournamentFragmentToTournamentStatsFragment(
        val tournament: Tournament
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_TournamentFragment_to_TournamentStatsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked first, so a type that implements both interfaces is stored as
            // Parcelable.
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

    /**
     * game is optional and defaults to null; unlike the stats action, an unsupported type just
     * yields an empty bundle.
     */
    private data class ActionTournamentFragmentToTableFragment(
            val game: Game? = null
    ) : NavDirections {
        override fun getActionId(): Int =
                R.id.action_TournamentFragment_to_TableFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Game::class.java)) {
                result.putParcelable("game", this.game as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Game::class.java)) {
                result.putSerializable("game", this.game as Serializable?)
            }
            return result
        }
    }

    companion object {
        fun actionTournamentFragmentToTournamentStatsFragment(
            tournament: Tournament
        ): NavDirections = ActionTournamentFragmentToTournamentStatsFragment(tournament)

        /**
         * Carries the action id alone, with no argument bundle.
         */
        fun actionTournamentFragmentToRankingFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_TournamentFragment_to_RankingFragment)

        fun actionTournamentFragmentToTableFragment(
                game: Game? = null
        ): NavDirections = ActionTournamentFragmentToTableFragment(game)
    }
}
