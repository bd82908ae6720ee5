/*
 * Builds a UserStore from SharedPreferences: get() first asks preferencesProvider for the
 * preferences, then passes them to the module's provideUserStore. The preferences provider is read
 * on every get(), so a UserStore can only be produced while the SharedPreferences binding
 * resolves.
 */
package com.norranix.naipesnegros.di;

import android.content.SharedPreferences;

import com.norranix.naipesnegros.store.UserStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideUserStoreFactory implements Factory<UserStore> {
  private final UserModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  public UserModule_ProvideUserStoreFactory(
      UserModule module, Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public UserStore get() {
    // Preferences are resolved before the module runs; if that provider throws, provideUserStore
    // is never called.
    return provideUserStore(module, preferencesProvider.get());
  }

  public static UserModule_ProvideUserStoreFactory create(
      UserModule module, Provider<SharedPreferences> preferencesProvider) {
    return new UserModule_ProvideUserStoreFactory(module, preferencesProvider);
  }

  public static UserStore provideUserStore(UserModule instance, SharedPreferences preferences) {
    // A null UserStore from the module is rejected with an exception instead of being handed to
    // callers.
    return Preconditions.checkNotNullFromProvides(instance.provideUserStore(preferences));
  }
}
