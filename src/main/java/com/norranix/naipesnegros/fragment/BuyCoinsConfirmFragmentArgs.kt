/*
 * Holds the one required coinPackage navigation argument for the confirm screen and converts it to
 * and from a Bundle under the key "coinPackage". toBundle checks at run time which interface the
 * CoinPackage class implements and picks the matching put call. fromBundle reads the same key
 * back. Both sides must agree on the key string and on the CoinPackage type.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.norranix.naipesnegros.model.CoinPackage
import java.io.Serializable

data class BuyCoinsConfirmFragmentArgs(val coinPackage: CoinPackage) : NavArgs {
    fun toBundle(): Bundle {
        val result: Bundle = Bundle()
        // Parcelable is tested first, so a class that implements both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(CoinPackage::class.java)) {
            result.putParcelable("coinPackage", this.coinPackage as Parcelable)
        }
        else if (Serializable::class.java.isAssignableFrom(CoinPackage::class.java)) {
            result.putSerializable("coinPackage", this.coinPackage as Serializable)
        }
        else {
            // Reached only when CoinPackage implements neither interface. The test looks at the
            // class, not the instance, so for a given build it either always throws or never does.
            throw UnsupportedOperationException(
                (CoinPackage::class.java.getName() +
                        " must implement Parcelable or Serializable or must be an Enum.")
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BuyCoinsConfirmFragmentArgs {
            // The class loader is set before reading so that unparcelling can resolve the app's
            // own CoinPackage class.
            bundle.setClassLoader(BuyCoinsConfirmFragmentArgs::class.java.getClassLoader())
            val cp: CoinPackage?
            if (bundle.containsKey("coinPackage")) {
                if (Parcelable::class.java.isAssignableFrom(CoinPackage::class.java) ||
                    Serializable::class.java.isAssignableFrom(CoinPackage::class.java)
                ) {
                    // bundle.get returns whichever form was stored. The nullable cast lets a
                    // stored null through, and the check below rejects it.
                    cp = bundle.get("coinPackage") as CoinPackage?
                } else {
                    throw UnsupportedOperationException(
                        (CoinPackage::class.java.getName() +
                                " must implement Parcelable or Serializable or must be an Enum.")
                    )
                }
                // A missing key and a stored null both end in IllegalArgumentException, so
                // fromBundle never returns args that hold a null package.
                if (cp == null) {
                    throw IllegalArgumentException("Argument \"coinPackage\" is marked as non-null but was passed a null value.")
                }
            }
            else {
                throw IllegalArgumentException("Required argument \"coinPackage\" is missing and does not have an android:defaultValue")
            }
            return BuyCoinsConfirmFragmentArgs(cp)
        }
    }
}
