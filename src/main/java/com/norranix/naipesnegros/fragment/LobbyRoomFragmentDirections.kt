/*
 * Builds the NavDirections that LobbyRoomFragment hands to the NavController. One action goes to
 * the table screen carrying an optional Game under "game", and one goes to the simple match screen
 * carrying an optional Prelounge under "prelounge". Both are obtained only from the companion
 * factories, whose parameters default to null.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.Game
import com.norranix.naipesnegros.model.Prelounge
import java.io.Serializable

class LobbyRoomFragmentDirections private constructor() {
  private data class ActionLobbyRoomFragmentToTableFragment(
    public val game: Game? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_LobbyRoomFragment_to_TableFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Game's class decides the writer: putParcelable if it implements Parcelable, otherwise
        // putSerializable. A null game is stored as a null value under "game".
        if (Parcelable::class.java.isAssignableFrom(Game::class.java)) {
          result.putParcelable("game", this.game as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Game::class.java)) {
          result.putSerializable("game", this.game as Serializable?)
        }
        return result
      }
  }

  private data class ActionLobbyRoomFragmentToSimpleMatchFragment(
    public val prelounge: Prelounge? = null
  ) : NavDirections {
    /**
     * Uses the lobby's own action id, distinct from HomeFragment's route to the same screen, so
     * the NavController resolves it from the lobby destination.
     */
    public override fun getActionId(): Int = R.id.action_LobbyRoomFragment_to_SimpleMatchFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Prelounge::class.java)) {
          result.putParcelable("prelounge", this.prelounge as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Prelounge::class.java)) {
          result.putSerializable("prelounge", this.prelounge as Serializable?)
        }
        return result
      }
  }

  public companion object {
    public fun actionLobbyRoomFragmentToTableFragment(game: Game? = null): NavDirections =
        ActionLobbyRoomFragmentToTableFragment(game)

    public fun actionLobbyRoomFragmentToSimpleMatchFragment(prelounge: Prelounge? = null):
        NavDirections = ActionLobbyRoomFragmentToSimpleMatchFragment(prelounge)
  }
}
