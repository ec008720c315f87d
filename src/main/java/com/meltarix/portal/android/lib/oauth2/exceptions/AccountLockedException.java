/*
 * Thrown by OAuth2Authenticator's password and code sign-ins for the locked-account description.
 */
package com.meltarix.portal.android.lib.oauth2.exceptions;

/**
 * The account is locked.
 */
public class AccountLockedException extends OAuth2LoginException {

    public AccountLockedException(String message) {
        super(message);
    }
}
