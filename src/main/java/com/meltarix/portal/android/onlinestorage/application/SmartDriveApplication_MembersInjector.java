/*
 * Fills the injected fields of a SmartDriveApplication from providers handed in at construction.
 * The constructor only stores the providers, and nothing is fetched until injectMembers runs. Each
 * call then takes a value from every provider and assigns it directly to the field of the same
 * name. The OkHttpClient and the in-app purchase tracker provider are wrapped in Lazy holders
 * instead, so they are created on first get rather than during injection.
 */
package com.meltarix.portal.android.onlinestorage.application;

import com.meltarix.portal.android.onlinestorage.application.developer.DeveloperOptions;
import com.meltarix.portal.android.onlinestorage.application.inapppurchase.InAppPurchaseTrackerProvider;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessaging;
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;
import com.meltarix.portal.android.onlinestorage.utils.DayAndNightModeHelper;
import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SmartDriveApplication_MembersInjector implements MembersInjector<SmartDriveApplication> {
  // One provider per injected field; whether it hands out a new or a shared instance depends on
  // its binding.
  private final Provider<ModulesManager> modulesManagerProvider;

  private final Provider<DayAndNightModeHelper> dayAndNightModeHelperProvider;

  private final Provider<DevelopmentConfig> developmentConfigProvider;

  private final Provider<DeveloperPreferences> developerPreferencesProvider;

  private final Provider<DeveloperOptions> developerOptionsProvider;

  private final Provider<CrashTrackingManager> crashTrackingManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<CloudMessaging> cloudMessagingProvider;

  private final Provider<InAppPurchaseTrackerProvider> inAppPurchaseTrackerProvider;

  public SmartDriveApplication_MembersInjector(Provider<ModulesManager> modulesManagerProvider,
      Provider<DayAndNightModeHelper> dayAndNightModeHelperProvider,
      Provider<DevelopmentConfig> developmentConfigProvider,
      Provider<DeveloperPreferences> developerPreferencesProvider,
      Provider<DeveloperOptions> developerOptionsProvider,
      Provider<CrashTrackingManager> crashTrackingManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<CloudMessaging> cloudMessagingProvider,
      Provider<InAppPurchaseTrackerProvider> inAppPurchaseTrackerProvider) {
    this.modulesManagerProvider = modulesManagerProvider;
    this.dayAndNightModeHelperProvider = dayAndNightModeHelperProvider;
    this.developmentConfigProvider = developmentConfigProvider;
    this.developerPreferencesProvider = developerPreferencesProvider;
    this.developerOptionsProvider = developerOptionsProvider;
    this.crashTrackingManagerProvider = crashTrackingManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.cloudMessagingProvider = cloudMessagingProvider;
    this.inAppPurchaseTrackerProvider = inAppPurchaseTrackerProvider;
  }

  // Writes the fields directly, so they must be visible to this package; every call overwrites all
  // nine fields, in the order below.
  @Override
  public void injectMembers(SmartDriveApplication instance) {
    instance.modulesManager = modulesManagerProvider.get();
    instance.dayAndNightModeHelper = dayAndNightModeHelperProvider.get();
    instance.developmentConfig = developmentConfigProvider.get();
    instance.developerPreferences = developerPreferencesProvider.get();
    instance.developerOptions = developerOptionsProvider.get();
    instance.crashTrackingManager = crashTrackingManagerProvider.get();
    // DoubleCheck.lazy wraps the provider in a Lazy that calls get at most once and caches the
    // result under double-checked locking, so the client is built only when first used.
    instance.okHttpClient = DoubleCheck.lazy(okHttpClientProvider);
    instance.cloudMessaging = cloudMessagingProvider.get();
    // Wrapped the same way; the field holds a Lazy around an InAppPurchaseTrackerProvider
    // instance, not a value produced by one.
    instance.inAppPurchaseTrackerProvider = DoubleCheck.lazy(inAppPurchaseTrackerProvider);
  }
}
