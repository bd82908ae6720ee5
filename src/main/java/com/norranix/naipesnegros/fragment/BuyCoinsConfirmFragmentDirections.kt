/*
 * Supplies the argument-free navigation action from the purchase confirm screen to the confirmed
 * screen. The private constructor means the class is used only through its companion.
 */
package com.norranix.naipesnegros.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R

class BuyCoinsConfirmFragmentDirections private constructor() {
    companion object {
        fun actionBuyCoinsConfirmFragmentToBuyCoinsConfirmedFragment():
                NavDirections = ActionOnlyNavDirections(R.id.action_BuyCoinsConfirmFragment_to_BuyCoinsConfirmedFragment)
    }
}
