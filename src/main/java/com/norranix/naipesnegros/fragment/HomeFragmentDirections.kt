/*
 * Builds the NavDirections that HomeFragment hands to the NavController. Callers use only the
 * companion factories. Actions that carry data return a private data class whose getArguments
 * packs its field into a Bundle under a fixed key. Actions without data return an
 * ActionOnlyNavDirections that holds just the action id.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.Prelounge
import com.norranix.naipesnegros.model.Tournament
import com.norranix.naipesnegros.model.User
import java.io.Serializable

class HomeFragmentDirections private constructor() {
  private data class ActionHomeFragmentToSimpleMatchFragment(
    public val prelounge: Prelounge? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_HomeFragment_to_SimpleMatchFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The class check picks the Bundle writer: putParcelable if Prelounge implements
        // Parcelable, otherwise putSerializable if it implements Serializable. A null prelounge
        // passes the nullable cast and is stored as null under "prelounge".
        if (Parcelable::class.java.isAssignableFrom(Prelounge::class.java)) {
          result.putParcelable("prelounge", this.prelounge as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Prelounge::class.java)) {
          result.putSerializable("prelounge", this.prelounge as Serializable?)
        }
        return result
      }
  }

  /**
   * This has the same shape as the simple match action but uses the tournament action id, so the
   * destination reads the same "prelounge" key.
   */
  private data class ActionHomeFragmentToTournamentFragment(
    public val prelounge: Prelounge? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_HomeFragment_to_TournamentFragment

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

  /**
   * Unlike the other actions here, the tournament is required: the field is non-null and has no
   * default.
   */
  private data class ActionHomeFragmentToTournamentStatsFragment(
    public val tournament: Tournament
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_HomeFragment_to_TournamentStatsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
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
   * Sends an optional User to sign-up under "user", choosing the Bundle writer the same way as the
   * prelounge actions.
   */
  private data class ActionHomeFragmentToSignUpFragment(
    public val user: User? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_HomeFragment_to_SignUpFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
          result.putParcelable("user", this.user as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
          result.putSerializable("user", this.user as Serializable?)
        }
        return result
      }
  }

  /**
   * The constructor and the data classes are private, so these factories are the only entry point.
   * Nullable parameters default to null so callers may navigate without an argument.
   */
  public companion object {
    public fun actionHomeFragmentToSimpleMatchFragment(prelounge: Prelounge? = null):
        NavDirections = ActionHomeFragmentToSimpleMatchFragment(prelounge)

    public fun actionHomeFragmentToTournamentFragment(prelounge: Prelounge? = null): NavDirections =
        ActionHomeFragmentToTournamentFragment(prelounge)

    public fun actionHomeFragmentToTournamentStatsFragment(tournament: Tournament): NavDirections =
        ActionHomeFragmentToTournamentStatsFragment(tournament)

    /**
     * These actions take no arguments, so ActionOnlyNavDirections supplies the action id with an
     * empty argument Bundle.
     */
    public fun actionHomeFragmentToBuyCoinsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_HomeFragment_to_BuyCoinsFragment)

    public fun actionHomeFragmentToExchangeCoinsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_HomeFragment_to_ExchangeCoinsFragment)

    public fun actionHomeFragmentToSignUpFragment(user: User? = null): NavDirections =
        ActionHomeFragmentToSignUpFragment(user)

    public fun actionHomeFragmentToStartFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_HomeFragment_to_StartFragment)
  }
}
