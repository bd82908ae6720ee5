/*
 * Builds the navigation request from the tournament statistics screen to the table screen, pairing
 * the action ID with an optional Game packed into a Bundle under the key "game".
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.Game
import java.io.Serializable

class TournamentStatsFragmentDirections private constructor() {
    /**
     * Private, so callers obtain it only through the companion factory, which exposes it as plain
     * NavDirections.
     */
    private data class ActionTournamentStatsFragmentToTableFragment(
        val game: Game? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_TournamentStatsFragment_to_TableFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable wins over Serializable when Game implements both; if it implements
            // neither, the returned bundle is empty.
            if (Parcelable::class.java.isAssignableFrom(Game::class.java)) {
                result.putParcelable("game", this.game as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Game::class.java)) {
                result.putSerializable("game", this.game as Serializable?)
            }
            return result
        }
    }

    companion object {
        fun actionTournamentStatsFragmentToTableFragment(game: Game? = null): NavDirections = ActionTournamentStatsFragmentToTableFragment(game)
    }
}
