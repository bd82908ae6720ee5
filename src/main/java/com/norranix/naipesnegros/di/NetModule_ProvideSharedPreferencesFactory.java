/*
 * Supplies SharedPreferences to the dependency graph through the NetModule it holds; both get()
 * and the static provideSharedPreferences call the module method and reject a null result.
 */
package com.norranix.naipesnegros.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final NetModule module;

  public NetModule_ProvideSharedPreferencesFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module);
  }

  public static NetModule_ProvideSharedPreferencesFactory create(NetModule module) {
    return new NetModule_ProvideSharedPreferencesFactory(module);
  }

  public static SharedPreferences provideSharedPreferences(NetModule instance) {
    // checkNotNullFromProvides throws instead of returning null, so a module method that returns
    // null fails here rather than at some later use of the preferences.
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences());
  }
}
