/*
 * Turns the module's pictures Retrofit method into a factory: get resolves Gson and then
 * OkHttpClient from their providers and passes both to the module, calling it anew each time with
 * no caching here. Single-instance behavior comes from the caching wrapper the component puts
 * around it.
 */
package com.norranix.naipesnegros.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetModule_ProvideRetrofitPicturesFactory implements Factory<Retrofit> {
  private final NetModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetModule_ProvideRetrofitPicturesFactory(NetModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofitPictures(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetModule_ProvideRetrofitPicturesFactory create(NetModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetModule_ProvideRetrofitPicturesFactory(module, gsonProvider, okHttpClientProvider);
  }

  /**
   * Static form callable with ready objects; a null result from the module raises
   * NullPointerException instead of reaching injected classes.
   */
  public static Retrofit provideRetrofitPictures(NetModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitPictures(gson, okHttpClient));
  }
}
