/*
 * Sets AuthenticationService's mAuthenticator field from a provider, one get per injection;
 * DaggerHostComponent supplies that provider through Authenticator_Factory.
 */
package com.meltarix.portal.android.onlinestorage.application.authenticator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AuthenticationService_MembersInjector implements MembersInjector<AuthenticationService> {
  private final Provider<Authenticator> mAuthenticatorProvider;

  public AuthenticationService_MembersInjector(Provider<Authenticator> mAuthenticatorProvider) {
    this.mAuthenticatorProvider = mAuthenticatorProvider;
  }

  @Override
  public void injectMembers(AuthenticationService instance) {
    // Writes the field directly, so it cannot be private.
    instance.mAuthenticator = mAuthenticatorProvider.get();
  }
}
