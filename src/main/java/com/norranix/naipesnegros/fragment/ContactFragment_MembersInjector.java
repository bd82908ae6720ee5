/*
 * Assigns a Retrofit and a UserStore to a ContactFragment's fields from two providers. The
 * constructor and create take the providers in the same order, retrofit first, and injectMembers
 * reads each provider once per call.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.store.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ContactFragment_MembersInjector implements MembersInjector<ContactFragment> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<UserStore> userStoreProvider;

  public ContactFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider, Provider<UserStore> userStoreProvider) {
    this.retrofitProvider = retrofitProvider;
    this.userStoreProvider = userStoreProvider;
  }

  public static MembersInjector<ContactFragment> create(
      Provider<Retrofit> retrofitProvider, Provider<UserStore> userStoreProvider) {
    return new ContactFragment_MembersInjector(retrofitProvider, userStoreProvider);
  }

  @Override
  public void injectMembers(ContactFragment instance) {
    // Each call overwrites the existing values, so repeated injection replaces the earlier
    // instances.
    instance.retrofit = retrofitProvider.get();
    instance.userStore = userStoreProvider.get();
  }

  /**
   * Static setters write a single field for callers that already hold the value, with no provider
   * involved.
   */
  public static void injectRetrofit(
      ContactFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectUserStore(
      ContactFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }
}
