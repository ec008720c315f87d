/*
 * Injects the receiver's two fields, CloudMessaging and AppVersionHistory, taking each from its
 * own provider on every injectMembers call. The fields are assigned directly, so they must stay
 * non-private and the receiver must stay in this package.
 */
package com.meltarix.portal.android.onlinestorage.application.receiver;

import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessaging;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.AppVersionHistory;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class OnStandaloneAppUpdatedReceiver_MembersInjector implements MembersInjector<OnStandaloneAppUpdatedReceiver> {
  private final Provider<CloudMessaging> cloudMessagingProvider;

  private final Provider<AppVersionHistory> appVersionHistoryProvider;

  public OnStandaloneAppUpdatedReceiver_MembersInjector(
      Provider<CloudMessaging> cloudMessagingProvider,
      Provider<AppVersionHistory> appVersionHistoryProvider) {
    this.cloudMessagingProvider = cloudMessagingProvider;
    this.appVersionHistoryProvider = appVersionHistoryProvider;
  }

  @Override
  public void injectMembers(OnStandaloneAppUpdatedReceiver instance) {
    // The fields are set in this order; if the first provider throws, the second field stays
    // unset.
    instance.cloudMessaging = cloudMessagingProvider.get();
    instance.appVersionHistory = appVersionHistoryProvider.get();
  }
}
