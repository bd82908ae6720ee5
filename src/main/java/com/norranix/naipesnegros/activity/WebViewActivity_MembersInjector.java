/*
 * Sets a WebViewActivity's single config field, either from the held provider in injectMembers or
 * through the static setter with a value the caller supplies.
 */
package com.norranix.naipesnegros.activity;

import com.norranix.naipesnegros.config.Config;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewActivity_MembersInjector implements MembersInjector<WebViewActivity> {
  private final Provider<Config> configProvider;

  public WebViewActivity_MembersInjector(Provider<Config> configProvider) {
    this.configProvider = configProvider;
  }

  public static MembersInjector<WebViewActivity> create(Provider<Config> configProvider) {
    return new WebViewActivity_MembersInjector(configProvider);
  }

  @Override
  public void injectMembers(WebViewActivity instance) {
    injectConfig(instance, configProvider.get());
  }

  /**
   * Writes the field directly, so the field must not become private.
   */
  public static void injectConfig(WebViewActivity instance, Config config) {
    instance.config = config;
  }
}
