/*
 * Fills LoginOptionsFragment's Retrofit, UserStore and Config fields. The providers are fixed at
 * construction and read on each injectMembers call, so whether fragments share instances depends
 * on how the bound providers scope their results; the fragment only receives whatever each get()
 * returns. Static setters assign single fields directly.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.store.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class LoginOptionsFragment_MembersInjector
    implements MembersInjector<LoginOptionsFragment> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<UserStore> userStoreProvider;

  private final Provider<Config> configProvider;

  public LoginOptionsFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<UserStore> userStoreProvider,
      Provider<Config> configProvider) {
    this.retrofitProvider = retrofitProvider;
    this.userStoreProvider = userStoreProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<LoginOptionsFragment> create(
      Provider<Retrofit> retrofitProvider,
      Provider<UserStore> userStoreProvider,
      Provider<Config> configProvider) {
    return new LoginOptionsFragment_MembersInjector(
        retrofitProvider, userStoreProvider, configProvider);
  }

  /**
   * Repeated calls overwrite the three fields with new provider results, in the order retrofit,
   * userStore, config.
   */
  @Override
  public void injectMembers(LoginOptionsFragment instance) {
    instance.retrofit = retrofitProvider.get();
    instance.userStore = userStoreProvider.get();
    instance.config = configProvider.get();
  }

  public static void injectRetrofit(
      LoginOptionsFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectUserStore(
      LoginOptionsFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }

  /**
   * Assigns only config, stored exactly as passed.
   */
  public static void injectConfig(
      LoginOptionsFragment instance, Config config) {
    instance.config = config;
  }
}
