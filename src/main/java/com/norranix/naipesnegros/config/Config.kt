/*
 * Loads key-value settings from a properties file in the app's assets and builds server URLs from
 * them. One Properties object is kept per Config and reused, so each load adds to or overwrites
 * keys from earlier loads; every URL helper reopens and rereads the asset.
 */
package com.norranix.naipesnegros.config

import android.content.Context
import android.util.Log
import java.io.IOException
import java.util.Properties

class Config(private val context: Context) {

    private val properties = Properties()

    /**
     * A null fileName throws NullPointerException, which is not caught because only IOException
     * is.
     */
    fun getProperties(fileName: String?): Properties {
        try {
            context.assets.open(fileName!!).use {
                properties.load(it)
            }
        }
        catch (e: IOException) {
            Log.e("AssetsPropertyReader", e.toString())
        }
        return properties
    }

    fun imagesUrl(): String {
        return getProperties("Config.properties")
            .getProperty("ImagesUrl") + "imgs/"
    }

    fun subscribeUrl(): String {
        return getProperties("Config.properties")
            .getProperty("MercureUrl")
    }

    fun paymentUrl(): String {
        return getProperties("Config.properties")
            .getProperty("BaseUrl") + "payment"
    }

    fun baseUrl(): String {
        return getProperties("Config.properties")
            .getProperty("BaseUrl")
    }
}
