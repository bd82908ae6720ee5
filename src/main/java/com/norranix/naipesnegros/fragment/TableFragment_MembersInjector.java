/*
 * Fills a TableFragment's Retrofit, Config, SoundManager and Gson fields from four providers. The
 * injector holds the providers, asks each once per injectMembers call and assigns the results
 * straight into the fragment. The static setters do the same for one field at a time when the
 * value is already at hand. Unlike HomeFragment's injector, it writes every field itself rather
 * than delegating to a base-class injector.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.manager.SoundManager;
import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TableFragment_MembersInjector implements MembersInjector<TableFragment> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Config> configProvider;

  private final Provider<SoundManager> soundManagerProvider;

  private final Provider<Gson> gsonProvider;

  public TableFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<Config> configProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<Gson> gsonProvider) {
    this.retrofitProvider = retrofitProvider;
    this.configProvider = configProvider;
    this.soundManagerProvider = soundManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<TableFragment> create(
      Provider<Retrofit> retrofitProvider,
      Provider<Config> configProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<Gson> gsonProvider) {
    return new TableFragment_MembersInjector(
        retrofitProvider, configProvider, soundManagerProvider, gsonProvider);
  }

  /**
   * Assignment order is retrofit, config, soundManager, gson; a throwing provider leaves the
   * fields after it unchanged for this call.
   */
  @Override
  public void injectMembers(TableFragment instance) {
    instance.retrofit = retrofitProvider.get();
    instance.config = configProvider.get();
    instance.soundManager = soundManagerProvider.get();
    instance.gson = gsonProvider.get();
  }

  public static void injectRetrofit(
      TableFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  public static void injectConfig(TableFragment instance, Config config) {
    instance.config = config;
  }

  public static void injectSoundManager(
      TableFragment instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }

  /**
   * Gson is stored as given, without involving gsonProvider.
   */
  public static void injectGson(TableFragment instance, Gson gson) {
    instance.gson = gson;
  }
}
