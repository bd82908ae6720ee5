/*
 * Injects a HomeFragment by reusing BaseFragment_MembersInjector's static setters for the four
 * inherited fields, then setting the fragment's own sharedPreferences field. Because those setters
 * take a BaseFragment, passing a HomeFragment compiles only while HomeFragment is a subtype of
 * BaseFragment. The constructor and create take the providers in the order userStore, gson,
 * retrofit, config, sharedPreferences, and injection uses the same order.
 */
package com.norranix.naipesnegros.fragment;

import android.content.SharedPreferences;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.store.UserStore;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<UserStore> userStoreProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Config> configProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public HomeFragment_MembersInjector(
      Provider<UserStore> userStoreProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Config> configProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.userStoreProvider = userStoreProvider;
    this.gsonProvider = gsonProvider;
    this.retrofitProvider = retrofitProvider;
    this.configProvider = configProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<HomeFragment> create(
      Provider<UserStore> userStoreProvider,
      Provider<Gson> gsonProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<Config> configProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new HomeFragment_MembersInjector(
        userStoreProvider, gsonProvider, retrofitProvider, configProvider, sharedPreferencesProvider);
  }

  /**
   * Inherited fields are filled first and sharedPreferences last; a failure in an earlier provider
   * leaves sharedPreferences unassigned for this call.
   */
  @Override
  public void injectMembers(HomeFragment instance) {
    BaseFragment_MembersInjector.injectUserStore(instance, userStoreProvider.get());
    BaseFragment_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseFragment_MembersInjector.injectRetrofit(instance, retrofitProvider.get());
    BaseFragment_MembersInjector.injectConfig(instance, configProvider.get());
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }

  /**
   * Sets only the field declared on HomeFragment; the inherited fields are set through
   * BaseFragment_MembersInjector.
   */
  public static void injectSharedPreferences(
      HomeFragment instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
