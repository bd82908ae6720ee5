/*
 * Fills a FixtureActivity's config and retrofit fields from two providers. This happens either
 * through an injector instance that pulls from both providers, or through the static setters,
 * which the application component calls with values it already holds.
 */
package com.norranix.naipesnegros.activity;

import com.norranix.naipesnegros.config.Config;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class FixtureActivity_MembersInjector implements MembersInjector<FixtureActivity> {
  private final Provider<Config> configProvider;

  private final Provider<Retrofit> retrofitProvider;

  public FixtureActivity_MembersInjector(Provider<Config> configProvider,
      Provider<Retrofit> retrofitProvider) {
    this.configProvider = configProvider;
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<FixtureActivity> create(Provider<Config> configProvider,
      Provider<Retrofit> retrofitProvider) {
    return new FixtureActivity_MembersInjector(configProvider, retrofitProvider);
  }

  @Override
  public void injectMembers(FixtureActivity instance) {
    // Each call asks both providers again, config first, so whether activities share objects
    // depends on how those providers cache.
    injectConfig(instance, configProvider.get());
    injectRetrofit(instance, retrofitProvider.get());
  }

  /**
   * The field is assigned directly, so FixtureActivity's config field must stay non-private and
   * visible from this package.
   */
  public static void injectConfig(FixtureActivity instance, Config config) {
    instance.config = config;
  }

  public static void injectRetrofit(FixtureActivity instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
