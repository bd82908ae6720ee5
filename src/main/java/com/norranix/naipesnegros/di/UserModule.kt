/*
 * Provides the user store and a Config bound to the application context, each once per component.
 * The SharedPreferences that the store needs must come from another module, because this one does
 * not provide it.
 */
package com.norranix.naipesnegros.di

import android.app.Application
import android.content.SharedPreferences
import com.norranix.naipesnegros.config.Config
import com.norranix.naipesnegros.store.UserStore
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class UserModule(private val application: Application) {
    @Singleton
    @Provides
    fun provideUserStore(preferences: SharedPreferences): UserStore {
        return UserStore(preferences)
    }

    @Singleton
    @Provides
    fun provideConfig(): Config {
        return Config(application)
    }
}
