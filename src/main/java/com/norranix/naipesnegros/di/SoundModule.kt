/*
 * Supplies one SoundManager per component, built with no arguments on first request.
 */
package com.norranix.naipesnegros.di

import com.norranix.naipesnegros.manager.SoundManager
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class SoundModule {
    @Provides
    @Singleton
    fun providesSoundManager(): SoundManager {
        return SoundManager()
    }
}
