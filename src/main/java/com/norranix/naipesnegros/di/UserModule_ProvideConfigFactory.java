/*
 * Supplies Config through the held UserModule, with a static variant that takes the module
 * directly so a caller can skip building a factory instance.
 */
package com.norranix.naipesnegros.di;

import com.norranix.naipesnegros.config.Config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserModule_ProvideConfigFactory implements Factory<Config> {
  private final UserModule module;

  public UserModule_ProvideConfigFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public Config get() {
    return provideConfig(module);
  }

  public static UserModule_ProvideConfigFactory create(UserModule module) {
    return new UserModule_ProvideConfigFactory(module);
  }

  public static Config provideConfig(UserModule instance) {
    // A null from provideConfig is rejected here by a thrown exception.
    return Preconditions.checkNotNullFromProvides(instance.provideConfig());
  }
}
