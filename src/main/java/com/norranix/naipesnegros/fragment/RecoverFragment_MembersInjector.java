/*
 * Gives a RecoverFragment its Retrofit instance, the only dependency handled here, either from the
 * provider in injectMembers or directly through injectRetrofit.
 */
package com.norranix.naipesnegros.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class RecoverFragment_MembersInjector implements MembersInjector<RecoverFragment> {
  private final Provider<Retrofit> retrofitProvider;

  public RecoverFragment_MembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<RecoverFragment> create(Provider<Retrofit> retrofitProvider) {
    return new RecoverFragment_MembersInjector(retrofitProvider);
  }

  @Override
  public void injectMembers(RecoverFragment instance) {
    // Each call asks the provider again and replaces any Retrofit already in the field.
    instance.retrofit = retrofitProvider.get();
  }

  public static void injectRetrofit(
      RecoverFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
