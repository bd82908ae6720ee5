/*
 * Wraps the optional Prelounge handed to the simple match screen and moves it into and out of a
 * navigation Bundle under the key "prelounge". SimpleMatchFragment reads it in onCreate through
 * fromBundle, and a null result makes that screen fetch the counts itself.
 */
package com.norranix.naipesnegros.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.norranix.naipesnegros.model.Prelounge
import java.io.Serializable

data class SimpleMatchFragmentArgs(
    val prelounge: Prelounge? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // If Prelounge is neither Parcelable nor Serializable, the value is left out of the bundle
        // without any error.
        if (Parcelable::class.java.isAssignableFrom(Prelounge::class.java)) {
            result.putParcelable("prelounge", this.prelounge)
        } else if (Serializable::class.java.isAssignableFrom(Prelounge::class.java)) {
            result.putSerializable("prelounge", this.prelounge as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SimpleMatchFragmentArgs {
            // Set so that the Prelounge stored in the bundle can be rebuilt from this app's
            // classes.
            bundle.classLoader = SimpleMatchFragmentArgs::class.java.classLoader
            val tmpPrelounge : Prelounge?
            if (bundle.containsKey("prelounge")) {
                if (Parcelable::class.java.isAssignableFrom(Prelounge::class.java) ||
                    Serializable::class.java.isAssignableFrom(Prelounge::class.java)) {
                    tmpPrelounge = bundle.get("prelounge") as Prelounge?
                } else {
                    throw UnsupportedOperationException(Prelounge::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                tmpPrelounge = null
            }
            return SimpleMatchFragmentArgs(tmpPrelounge)
        }
    }
}
