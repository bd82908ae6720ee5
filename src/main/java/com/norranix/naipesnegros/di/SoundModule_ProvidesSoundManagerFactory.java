/*
 * Supplies a SoundManager through the held SoundModule; each get() calls the module method again,
 * so whether callers share one instance is decided by that method, not here.
 */
package com.norranix.naipesnegros.di;

import com.norranix.naipesnegros.manager.SoundManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SoundModule_ProvidesSoundManagerFactory implements Factory<SoundManager> {
  private final SoundModule module;

  public SoundModule_ProvidesSoundManagerFactory(SoundModule module) {
    this.module = module;
  }

  @Override
  public SoundManager get() {
    return providesSoundManager(module);
  }

  public static SoundModule_ProvidesSoundManagerFactory create(SoundModule module) {
    return new SoundModule_ProvidesSoundManagerFactory(module);
  }

  public static SoundManager providesSoundManager(SoundModule instance) {
    // A null from the module method fails here with an exception instead of reaching any injected
    // field.
    return Preconditions.checkNotNullFromProvides(instance.providesSoundManager());
  }
}
