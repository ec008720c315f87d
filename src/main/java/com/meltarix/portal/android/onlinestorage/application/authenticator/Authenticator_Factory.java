/*
 * Builds a new Authenticator from a context and a HostAccountManager, each taken from its provider
 * when get() is called. create wraps the two providers, while newInstance builds the object from
 * values already at hand. get() delegates to newInstance, so no instance is cached here.
 */
package com.meltarix.portal.android.onlinestorage.application.authenticator;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Authenticator_Factory implements Factory<Authenticator> {
  private final Provider<Context> contextProvider;

  private final Provider<HostAccountManager> hostAccountManagerProvider;

  public Authenticator_Factory(Provider<Context> contextProvider,
      Provider<HostAccountManager> hostAccountManagerProvider) {
    this.contextProvider = contextProvider;
    this.hostAccountManagerProvider = hostAccountManagerProvider;
  }

  @Override
  public Authenticator get() {
    return newInstance(contextProvider.get(), hostAccountManagerProvider.get());
  }

  public static Authenticator_Factory create(Provider<Context> contextProvider,
      Provider<HostAccountManager> hostAccountManagerProvider) {
    return new Authenticator_Factory(contextProvider, hostAccountManagerProvider);
  }

  public static Authenticator newInstance(Context context, HostAccountManager hostAccountManager) {
    return new Authenticator(context, hostAccountManager);
  }
}
