/*
 * Sets the userStore and gson fields of a CustomFirebaseMessagingService for Dagger member
 * injection. injectMembers takes one value from each provider and passes it to the static setters,
 * which can also be called directly with values already in hand.
 */
package com.norranix.naipesnegros.service;

import com.norranix.naipesnegros.store.UserStore;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomFirebaseMessagingService_MembersInjector implements MembersInjector<CustomFirebaseMessagingService> {
  private final Provider<UserStore> userStoreProvider;

  private final Provider<Gson> gsonProvider;

  public CustomFirebaseMessagingService_MembersInjector(Provider<UserStore> userStoreProvider,
      Provider<Gson> gsonProvider) {
    this.userStoreProvider = userStoreProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<CustomFirebaseMessagingService> create(
      Provider<UserStore> userStoreProvider, Provider<Gson> gsonProvider) {
    return new CustomFirebaseMessagingService_MembersInjector(userStoreProvider, gsonProvider);
  }

  /**
   * Each call asks the providers again, so the provider's scope decides whether services share one
   * UserStore and Gson.
   */
  @Override
  public void injectMembers(CustomFirebaseMessagingService instance) {
    injectUserStore(instance, userStoreProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectUserStore(CustomFirebaseMessagingService instance, UserStore userStore) {
    // Writes the field directly, so it must stay visible within this package.
    instance.userStore = userStore;
  }

  public static void injectGson(CustomFirebaseMessagingService instance, Gson gson) {
    instance.gson = gson;
  }
}
