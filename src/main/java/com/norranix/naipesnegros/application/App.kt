/*
 * Sets up process-wide state once the application starts. It starts the Facebook SDK and app-event
 * logging, then reads server settings from a properties asset. Those settings go into the Dagger
 * component that screens use for injection, and a notification channel is registered last.
 * appComponent is lateinit and is set only in onCreate, so reading it before then throws.
 */
package com.norranix.naipesnegros.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.os.Build
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.di.ApplicationComponent
import com.norranix.naipesnegros.di.DaggerApplicationComponent
import com.norranix.naipesnegros.di.NetModule
import com.norranix.naipesnegros.di.SoundModule
import com.norranix.naipesnegros.di.UserModule
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

class App : Application() {
    lateinit var appComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this);
        // If the asset cannot be read, Config logs the error and returns empty Properties, so
        // every getProperty below yields null and those nulls are passed to NetModule.
        val properties = Config(applicationContext).getProperties(PROPERTIES_FILE_NAME)
        appComponent = DaggerApplicationComponent.builder()
            .userModule(UserModule(this))
            .netModule(
                NetModule(
                    this,
                    properties.getProperty(BASE_URL),
                    properties.getProperty(BASE_URL_PICTURES),
                    properties.getProperty(CLIENT_ID),
                    properties.getProperty(CLIENT_SECRET)
                )
            )
            .soundModule(SoundModule())
            .build()
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O); older devices skip the whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            val name = "Naipes"
            val description = "Naipes"
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Notifications posted with this id use this channel; creating a channel again with
            // the same id does not change the importance the user already has.
            val channel = NotificationChannel("com.norranix.naipesnegros", name, importance)
            channel.description = description
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Keys looked up in the properties asset named by PROPERTIES_FILE_NAME.
     */
    companion object {
        const val PROPERTIES_FILE_NAME = "Config.properties"
        const val BASE_URL = "BaseUrl"
        const val BASE_URL_PICTURES = "ImagesUrl"
        const val CLIENT_ID = "ClientId"
        const val CLIENT_SECRET = "ClientSecret"
    }
}
