/*
 * Gives a WelcomeFragment its Retrofit and UserStore from two providers. injectMembers reads both
 * once per call in that order, and the static setters assign either field on its own.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.store.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WelcomeFragment_MembersInjector implements MembersInjector<WelcomeFragment> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<UserStore> userStoreProvider;

  public WelcomeFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider, Provider<UserStore> userStoreProvider) {
    this.retrofitProvider = retrofitProvider;
    this.userStoreProvider = userStoreProvider;
  }

  public static MembersInjector<WelcomeFragment> create(
      Provider<Retrofit> retrofitProvider, Provider<UserStore> userStoreProvider) {
    return new WelcomeFragment_MembersInjector(retrofitProvider, userStoreProvider);
  }

  /**
   * Existing field values are replaced on every call.
   */
  @Override
  public void injectMembers(WelcomeFragment instance) {
    instance.retrofit = retrofitProvider.get();
    instance.userStore = userStoreProvider.get();
  }

  public static void injectRetrofit(
      WelcomeFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  /**
   * Writes only userStore; retrofit is left as it was.
   */
  public static void injectUserStore(
      WelcomeFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }
}
