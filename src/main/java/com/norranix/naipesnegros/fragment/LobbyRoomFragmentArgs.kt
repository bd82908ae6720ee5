/*
 * Holds the stake argument for the lobby room screen and converts it to and from a Bundle under
 * the key "stake".
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

data class LobbyRoomFragmentArgs(
  public val stake: Int = 0
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("stake", this.stake)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): LobbyRoomFragmentArgs {
      bundle.setClassLoader(LobbyRoomFragmentArgs::class.java.classLoader)
      val __stake : Int
      if (bundle.containsKey("stake")) {
        __stake = bundle.getInt("stake")
      } else {
        __stake = 0
      }
      return LobbyRoomFragmentArgs(__stake)
    }
  }
}
