/*
 * OAuth2Authenticator's fallback for any invalid_grant description it does not recognise,
 * including a missing one.
 */
package com.meltarix.portal.android.lib.oauth2.exceptions;

/**
 * No such account, or the password is wrong.
 */
public class AccountNotFoundPasswordWrongException extends OAuth2LoginException {

    public AccountNotFoundPasswordWrongException(String message) {
        super(message);
    }
}
