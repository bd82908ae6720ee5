/*
 * Fills a StartFragment's UserStore, Retrofit, SharedPreferences and Config fields directly,
 * without going through BaseFragment_MembersInjector's setters. Providers arrive in the order
 * userStore, retrofit, sharedPreferences, config through both the constructor and create.
 * injectMembers queries each provider once per call and assigns the result to the field of the
 * same name.
 */
package com.norranix.naipesnegros.fragment;

import android.content.SharedPreferences;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.store.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class StartFragment_MembersInjector implements MembersInjector<StartFragment> {
  private final Provider<UserStore> userStoreProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Config> configProvider;

  public StartFragment_MembersInjector(
      Provider<UserStore> userStoreProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Config> configProvider) {
    this.userStoreProvider = userStoreProvider;
    this.retrofitProvider = retrofitProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<StartFragment> create(
      Provider<UserStore> userStoreProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Config> configProvider) {
    return new StartFragment_MembersInjector(
        userStoreProvider, retrofitProvider, sharedPreferencesProvider, configProvider);
  }

  /**
   * A provider that throws stops injection at that field, while the assignments made earlier in
   * this call remain.
   */
  @Override
  public void injectMembers(StartFragment instance) {
    instance.userStore = userStoreProvider.get();
    instance.retrofit = retrofitProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.config = configProvider.get();
  }

  public static void injectUserStore(
      StartFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }

  public static void injectRetrofit(
      StartFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  /**
   * Stores the given preferences reference as is; no copy or null check is made here.
   */
  public static void injectSharedPreferences(
      StartFragment instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  /**
   * Config is set independently of the other fields.
   */
  public static void injectConfig(StartFragment instance, Config config) {
    instance.config = config;
  }
}
