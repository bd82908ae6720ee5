/*
 * Builds the navigation actions that leave the coin shop: one to the exchange screen with no
 * arguments, and one to the confirm screen carrying the chosen CoinPackage. The argument is stored
 * under "coinPackage", the same key BuyCoinsConfirmFragmentArgs.fromBundle reads. A run-time class
 * check chooses Parcelable over Serializable.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norranix.naipesnegros.R
import com.norranix.naipesnegros.model.CoinPackage
import java.io.Serializable

class BuyCoinsFragmentDirections private constructor() {
    /**
     * Being a data class, two of these actions built with equal packages compare equal. The class
     * is private, so callers get it only as NavDirections from the companion factory.
     */
    private data class ActionBuyCoinsFragmentToBuyCoinsConfirmFragment(val coinPackage: CoinPackage) :
            NavDirections {
        override fun getActionId(): Int =
                R.id.action_BuyCoinsFragment_to_BuyCoinsConfirmFragment

        override fun getArguments(): Bundle {
            val result: Bundle = Bundle()
            // The Bundle is built fresh on each call, so changes to a returned Bundle do not
            // affect later calls.
            if (Parcelable::class.java.isAssignableFrom(CoinPackage::class.java)) {
                result.putParcelable("coinPackage", this.coinPackage as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(CoinPackage::class.java)) {
                result.putSerializable("coinPackage", this.coinPackage as Serializable)
            } else {
                // Thrown when getArguments runs if CoinPackage implements neither interface, not
                // when the action is created.
                throw UnsupportedOperationException(
                        (CoinPackage::class.java.getName() +
                                " must implement Parcelable or Serializable or must be an Enum.")
                )
            }
            return result
        }
    }

    companion object {
        fun actionBuyCoinsFragmentToExchangeCoinsFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_BuyCoinsFragment_to_ExchangeCoinsFragment)

        fun actionBuyCoinsFragmentToBuyCoinsConfirmFragment(coinPackage: CoinPackage):
                NavDirections = ActionBuyCoinsFragmentToBuyCoinsConfirmFragment(coinPackage)
    }
}
