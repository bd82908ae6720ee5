/*
 * Fills LoginFragment's Retrofit, UserStore and Config fields from three providers held by the
 * injector. Each injectMembers call queries every provider once and assigns the results in order.
 * The static setters let code that already holds a value assign one field without a provider.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.store.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<UserStore> userStoreProvider;

  private final Provider<Config> configProvider;

  public LoginFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<UserStore> userStoreProvider,
      Provider<Config> configProvider) {
    this.retrofitProvider = retrofitProvider;
    this.userStoreProvider = userStoreProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<Retrofit> retrofitProvider,
      Provider<UserStore> userStoreProvider,
      Provider<Config> configProvider) {
    // Provider order must match the constructor: retrofit, userStore, config. The three types
    // differ, so a swap fails to compile rather than miswiring fields.
    return new LoginFragment_MembersInjector(retrofitProvider, userStoreProvider, configProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    instance.retrofit = retrofitProvider.get();
    instance.userStore = userStoreProvider.get();
    instance.config = configProvider.get();
  }

  public static void injectRetrofit(
      LoginFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectUserStore(
      LoginFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }

  /**
   * Stores config as given; the other two fields are not touched.
   */
  public static void injectConfig(LoginFragment instance, Config config) {
    instance.config = config;
  }
}
