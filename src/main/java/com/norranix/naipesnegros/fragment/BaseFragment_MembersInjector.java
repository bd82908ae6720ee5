/*
 * Fills the four dependency fields of a BaseFragment from providers: injectMembers pulls one value
 * from each provider and writes it straight into the fragment's fields. The static inject methods
 * each set a single field, and subclass injectors such as HomeFragment's reuse them to fill the
 * inherited fields.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.store.UserStore;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<UserStore> userStoreProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Config> configProvider;

  public BaseFragment_MembersInjector(
      Provider<UserStore> userStoreProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Config> configProvider) {
    this.userStoreProvider = userStoreProvider;
    this.gsonProvider = gsonProvider;
    this.retrofitProvider = retrofitProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<BaseFragment> create(
      Provider<UserStore> userStoreProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Config> configProvider) {
    return new BaseFragment_MembersInjector(
        userStoreProvider, gsonProvider, retrofitProvider, configProvider);
  }

  /**
   * Fields are set in the order userStore, gson, retrofit, config. If a provider throws partway,
   * the fields set earlier in the call stay assigned and the later ones keep their previous
   * values. Calling this again overwrites all four fields with fresh provider results.
   */
  @Override
  public void injectMembers(BaseFragment instance) {
    instance.userStore = userStoreProvider.get();
    instance.gson = gsonProvider.get();
    instance.retrofit = retrofitProvider.get();
    instance.config = configProvider.get();
  }

  /**
   * Writes only userStore and leaves the other fields untouched, so callers can combine these
   * setters freely.
   */
  public static void injectUserStore(BaseFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }

  public static void injectGson(BaseFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectRetrofit(BaseFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectConfig(BaseFragment instance, Config config) {
    instance.config = config;
  }
}
