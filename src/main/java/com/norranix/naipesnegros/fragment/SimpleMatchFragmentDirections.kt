/*
 * Builds the two navigation actions that leave the simple match screen: one to the lobby room,
 * which carries an integer stake, and one back home with no arguments.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R

class SimpleMatchFragmentDirections private constructor() {
    private data class ActionSimpleMatchFragmentToLobbyRoomFragment(
        val stake: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_SimpleMatchFragment_to_LobbyRoomFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // The stake is 0 when no value is given; SimpleMatchFragment passes 1, 5 or 10.
                result.putInt("stake", this.stake)
                return result
            }
    }

    companion object {
        fun actionSimpleMatchFragmentToLobbyRoomFragment(stake: Int = 0): NavDirections =
                ActionSimpleMatchFragmentToLobbyRoomFragment(
                    stake
                )

        fun actionSimpleMatchFragmentToHomeFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_SimpleMatchFragment_to_HomeFragment)
    }
}
