/*
 * Wraps HostModule.provideCrashTrackingManager as a Dagger Factory: get fetches a Context from its
 * provider on every call and passes it, with the module, to the static helper, which rejects a
 * null result.
 */
package com.meltarix.portal.android.onlinestorage.application.injection.module;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HostModule_ProvideCrashTrackingManagerFactory implements Factory<CrashTrackingManager> {
  private final HostModule module;

  private final Provider<Context> contextProvider;

  public HostModule_ProvideCrashTrackingManagerFactory(HostModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CrashTrackingManager get() {
    // Nothing here caches, so each get looks up a Context and builds a new manager.
    return provideCrashTrackingManager(module, contextProvider.get());
  }

  public static HostModule_ProvideCrashTrackingManagerFactory create(HostModule module,
      Provider<Context> contextProvider) {
    return new HostModule_ProvideCrashTrackingManagerFactory(module, contextProvider);
  }

  public static CrashTrackingManager provideCrashTrackingManager(HostModule instance,
      Context context) {
    // Throws NullPointerException with this message if the module returns null, because the
    // providing method is not marked @Nullable.
    return Preconditions.checkNotNull(instance.provideCrashTrackingManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
