/*
 * Fills the three @Inject fields of FileHostApi from Dagger providers, which is the work behind
 * HostComponent.inject(FileHostApi). injectMembers asks each provider once per call, in the order
 * crash tracking manager, cloud messaging, pin lock store, and hands each value to a static setter
 * that assigns the field directly.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessaging;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FileHostApi_MembersInjector implements MembersInjector<FileHostApi> {
  private final Provider<CrashTrackingManager> crashTrackingManagerProvider;

  private final Provider<CloudMessaging> cloudMessagingProvider;

  private final Provider<PinlockStore> pinlockStoreProvider;

  public FileHostApi_MembersInjector(Provider<CrashTrackingManager> crashTrackingManagerProvider,
      Provider<CloudMessaging> cloudMessagingProvider, Provider<PinlockStore> pinlockStoreProvider) {
    this.crashTrackingManagerProvider = crashTrackingManagerProvider;
    this.cloudMessagingProvider = cloudMessagingProvider;
    this.pinlockStoreProvider = pinlockStoreProvider;
  }

  public static MembersInjector<FileHostApi> create(
      Provider<CrashTrackingManager> crashTrackingManagerProvider,
      Provider<CloudMessaging> cloudMessagingProvider, Provider<PinlockStore> pinlockStoreProvider) {
    return new FileHostApi_MembersInjector(crashTrackingManagerProvider, cloudMessagingProvider, pinlockStoreProvider);
  }

  @Override
  public void injectMembers(FileHostApi instance) {
    injectCrashTrackingManager(instance, crashTrackingManagerProvider.get());
    injectCloudMessaging(instance, cloudMessagingProvider.get());
    injectPinlockStore(instance, pinlockStoreProvider.get());
  }

  // Assigns the field directly, which compiles because FileHostApi's injected fields are
  // package-private and this class is in the same package.
  public static void injectCrashTrackingManager(FileHostApi instance,
      CrashTrackingManager crashTrackingManager) {
    instance.crashTrackingManager = crashTrackingManager;
  }

  public static void injectCloudMessaging(FileHostApi instance, CloudMessaging cloudMessaging) {
    instance.cloudMessaging = cloudMessaging;
  }

  public static void injectPinlockStore(FileHostApi instance, PinlockStore pinlockStore) {
    instance.pinlockStore = pinlockStore;
  }
}
