/*
 * The module holds the application and the base URLs and supplies one Gson, one SharedPreferences
 * file, one OkHttpClient and two Retrofit instances: the default one and the one named "Pictures".
 * Both Retrofits share that Gson and client, and the client reads its token from the same
 * preferences.
 */
package com.norranix.naipesnegros.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norranix.naipesnegros.network.SimpleCallAdapterFactory
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Named
import javax.inject.Singleton

/**
 * JSON: Gson with its default field names and its default Date format (nothing set on the
 * builder); fields marked @Exclude are skipped. A server speaking to this app uses the same.
 * Every request carries "Authorization: Bearer <accessToken>" while UserStore holds a token.
 */
@Module
class NetModule(
    private val application: Application,
    private val baseUrl: String?,
    private val baseUrlPictures: String?,
    private val clientId: String?,
    private val clientSecret: String?
) {

    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                // A field is skipped only when it carries @Exclude; shouldSkipClass never skips a
                // whole class.
                override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Exclude::class.java) != null
                override fun shouldSkipClass(clazz: Class<*>) = false
            })
            .create()
    }

    @Provides
    @Singleton
    fun provideSharedPreferences(): SharedPreferences {
        // Private file "naipesnegros"; the interceptor reads "accessToken" from this same
        // instance.
        return application.getSharedPreferences("naipesnegros", Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(preferences: SharedPreferences): OkHttpClient {
        // The token is read on every request, so storing or clearing it takes effect on the next
        // call without rebuilding the client.
        return OkHttpClient.Builder()
            .addInterceptor { chain ->
                val accessToken = preferences.getString("accessToken", null)
                val request = chain.request()
                // With no token the request goes out unchanged; otherwise the header replaces any
                // Authorization header already set.
                chain.proceed(
                    if (accessToken == null) request
                    else request.newBuilder().header("Authorization", "Bearer $accessToken").build()
                )
            }
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        // Throws NullPointerException on first use if the module was built with a null baseUrl;
        // Retrofit also rejects a base URL whose path lacks a trailing slash.
        return buildRetrofit(baseUrl!!, gson, okHttpClient)
    }

    @Provides
    @Singleton
    @Named("Pictures")
    fun provideRetrofitPictures(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        // Same client, so picture requests carry the bearer header too.
        return buildRetrofit(baseUrlPictures!!, gson, okHttpClient)
    }

    private fun buildRetrofit(url: String, gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(url)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(SimpleCallAdapterFactory())
            .build()
    }
}
