/*
 * Fills five fields of a SignUpFragment, including two separate Retrofit instances: the default
 * one and the one qualified with the name "Pictures". The constructor and create take the
 * providers in the order retrofit, retrofitPictures, config, userStore, soundManager.
 * injectMembers reads each provider once per call and stores the result in the matching field.
 * Static setters assign one field each for callers that already hold a value.
 */
package com.norranix.naipesnegros.fragment;

import com.norranix.naipesnegros.config.Config;
import com.norranix.naipesnegros.manager.SoundManager;
import com.norranix.naipesnegros.store.UserStore;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SignUpFragment_MembersInjector implements MembersInjector<SignUpFragment> {
  private final Provider<Retrofit> retrofitProvider;

  /**
   * Has the same type as retrofitProvider, and only its position in the constructor tells the two
   * apart. Swapping the first two arguments still compiles but puts the wrong Retrofit into each
   * field.
   */
  private final Provider<Retrofit> retrofitPicturesProvider;

  private final Provider<Config> configProvider;

  private final Provider<UserStore> userStoreProvider;

  private final Provider<SoundManager> soundManagerProvider;

  public SignUpFragment_MembersInjector(
      Provider<Retrofit> retrofitProvider,
      Provider<Retrofit> retrofitPicturesProvider,
      Provider<Config> configProvider,
      Provider<UserStore> userStoreProvider,
      Provider<SoundManager> soundManagerProvider) {
    this.retrofitProvider = retrofitProvider;
    this.retrofitPicturesProvider = retrofitPicturesProvider;
    this.configProvider = configProvider;
    this.userStoreProvider = userStoreProvider;
    this.soundManagerProvider = soundManagerProvider;
  }

  public static MembersInjector<SignUpFragment> create(
      Provider<Retrofit> retrofitProvider,
      Provider<Retrofit> retrofitPicturesProvider,
      Provider<Config> configProvider,
      Provider<UserStore> userStoreProvider,
      Provider<SoundManager> soundManagerProvider) {
    return new SignUpFragment_MembersInjector(
        retrofitProvider,
        retrofitPicturesProvider,
        configProvider,
        userStoreProvider,
        soundManagerProvider);
  }

  @Override
  public void injectMembers(SignUpFragment instance) {
    instance.retrofit = retrofitProvider.get();
    // Reads from the qualified provider, so retrofitPictures can hold a different Retrofit from
    // the one assigned just above.
    instance.retrofitPictures = retrofitPicturesProvider.get();
    instance.config = configProvider.get();
    instance.userStore = userStoreProvider.get();
    instance.soundManager = soundManagerProvider.get();
  }

  public static void injectRetrofit(
      SignUpFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }

  /**
   * The Named qualifier marks which Retrofit binding this field expects, keeping it distinct from
   * the unqualified one set by injectRetrofit.
   */
  @Named("Pictures")
  public static void injectRetrofitPictures(
      SignUpFragment instance, Retrofit retrofitPictures) {
    instance.retrofitPictures = retrofitPictures;
  }

  public static void injectConfig(SignUpFragment instance, Config config) {
    instance.config = config;
  }

  public static void injectUserStore(
      SignUpFragment instance, UserStore userStore) {
    instance.userStore = userStore;
  }

  /**
   * Sets soundManager alone; the other four fields keep their current values.
   */
  public static void injectSoundManager(
      SignUpFragment instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }
}
