/*
 * Adapts the network module's provideOkHttpClient to a factory: each get reads SharedPreferences
 * from its provider and asks the module for a client, with no caching of its own. The component
 * wraps it in DoubleCheck to keep a single client.
 */
package com.norranix.naipesnegros.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  public NetModule_ProvideOkHttpClientFactory(NetModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, preferencesProvider.get());
  }

  public static NetModule_ProvideOkHttpClientFactory create(NetModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new NetModule_ProvideOkHttpClientFactory(module, preferencesProvider);
  }

  /**
   * Throws NullPointerException if the module method returns null.
   */
  public static OkHttpClient provideOkHttpClient(NetModule instance, SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(preferences));
  }
}
