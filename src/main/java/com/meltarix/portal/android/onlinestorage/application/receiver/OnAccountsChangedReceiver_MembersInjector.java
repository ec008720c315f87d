/*
 * Fills the receiver's injected field. injectMembers asks the provider for a HostAccountManager on
 * every call and passes it to the static injectHostAccountManager, which only assigns the field.
 * Because the field is assigned directly, it must stay non-private and the receiver must stay in
 * this package.
 */
package com.meltarix.portal.android.onlinestorage.application.receiver;

import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger-generated style injector that sets the receiver's field from its provider.
 */
public final class OnAccountsChangedReceiver_MembersInjector implements MembersInjector<OnAccountsChangedReceiver> {
  private final Provider<HostAccountManager> hostAccountManagerProvider;

  public OnAccountsChangedReceiver_MembersInjector(
      Provider<HostAccountManager> hostAccountManagerProvider) {
    this.hostAccountManagerProvider = hostAccountManagerProvider;
  }

  public static MembersInjector<OnAccountsChangedReceiver> create(
      Provider<HostAccountManager> hostAccountManagerProvider) {
    return new OnAccountsChangedReceiver_MembersInjector(hostAccountManagerProvider);
  }

  @Override
  public void injectMembers(OnAccountsChangedReceiver instance) {
    // Provider.get runs once per injection. Whether receivers share one manager depends on how the
    // provider is bound.
    injectHostAccountManager(instance, hostAccountManagerProvider.get());
  }

  public static void injectHostAccountManager(OnAccountsChangedReceiver instance,
      HostAccountManager hostAccountManager) {
    instance.hostAccountManager = hostAccountManager;
  }
}
