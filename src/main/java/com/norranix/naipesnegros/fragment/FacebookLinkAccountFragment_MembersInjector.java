/*
 * Fills the Retrofit, UserStore and Config fields of a FacebookLinkAccountFragment. The injector
 * keeps one provider per field, and injectMembers asks each provider once and writes the result
 * directly into the fragment, so the fragment must expose these fields to this package. The static
 * setters assign one field each without going through providers.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.store.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class FacebookLinkAccountFragment_MembersInjector
    implements MembersInjector<FacebookLinkAccountFragment> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<UserStore> userStoreProvider;

  private final Provider<Config> configProvider;

  public FacebookLinkAccountFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<UserStore> userStoreProvider,
      Provider<Config> configProvider) {
    this.retrofitProvider = retrofitProvider;
    this.userStoreProvider = userStoreProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<FacebookLinkAccountFragment> create(
      Provider<Retrofit> retrofitProvider,
      Provider<UserStore> userStoreProvider,
      Provider<Config> configProvider) {
    return new FacebookLinkAccountFragment_MembersInjector(
        retrofitProvider, userStoreProvider, configProvider);
  }

  /**
   * Assignment follows retrofit, userStore, config; a throwing provider leaves the later fields
   * unassigned for this call.
   */
  @Override
  public void injectMembers(FacebookLinkAccountFragment instance) {
    instance.retrofit = retrofitProvider.get();
    instance.userStore = userStoreProvider.get();
    instance.config = configProvider.get();
  }

  public static void injectRetrofit(
      FacebookLinkAccountFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectUserStore(
      FacebookLinkAccountFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }

  /**
   * Config is set on its own, independent of the other two fields, and is stored exactly as
   * passed, null included.
   */
  public static void injectConfig(
      FacebookLinkAccountFragment instance, Config config) {
    instance.config = config;
  }
}
