/*
 * Fills the oAuth2LoginController and customTabsLauncher fields of MfaLoginRedirectActivity from
 * the two providers it was created with. injectMembers asks each provider for a value at the
 * moment it runs, one field after the other. The static inject methods allow the same assignments
 * with values obtained some other way, for example in tests.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa;

import com.meltarix.portal.android.onlinestorage.application.authentication.login.OAuth2LoginController;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MfaLoginRedirectActivity_MembersInjector implements MembersInjector<MfaLoginRedirectActivity> {
  private final Provider<OAuth2LoginController> oAuth2LoginControllerProvider;

  private final Provider<CustomTabsLauncher> customTabsLauncherProvider;

  public MfaLoginRedirectActivity_MembersInjector(
      Provider<OAuth2LoginController> oAuth2LoginControllerProvider,
      Provider<CustomTabsLauncher> customTabsLauncherProvider) {
    this.oAuth2LoginControllerProvider = oAuth2LoginControllerProvider;
    this.customTabsLauncherProvider = customTabsLauncherProvider;
  }

  public static MembersInjector<MfaLoginRedirectActivity> create(
      Provider<OAuth2LoginController> oAuth2LoginControllerProvider,
      Provider<CustomTabsLauncher> customTabsLauncherProvider) {
    return new MfaLoginRedirectActivity_MembersInjector(oAuth2LoginControllerProvider, customTabsLauncherProvider);
  }

  @Override
  public void injectMembers(MfaLoginRedirectActivity instance) {
    // Provider.get() is called on every injection, so whether activities share one controller
    // depends on how the provider is scoped.
    injectOAuth2LoginController(instance, oAuth2LoginControllerProvider.get());
    injectCustomTabsLauncher(instance, customTabsLauncherProvider.get());
  }

  public static void injectOAuth2LoginController(MfaLoginRedirectActivity instance,
      OAuth2LoginController oAuth2LoginController) {
    instance.oAuth2LoginController = oAuth2LoginController;
  }

  public static void injectCustomTabsLauncher(MfaLoginRedirectActivity instance,
      CustomTabsLauncher customTabsLauncher) {
    instance.customTabsLauncher = customTabsLauncher;
  }
}
