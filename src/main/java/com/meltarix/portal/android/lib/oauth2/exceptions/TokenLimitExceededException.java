/*
 * Thrown by OAuth2Authenticator's sign-ins for the token-limit description.
 */
package com.meltarix.portal.android.lib.oauth2.exceptions;

/**
 * The account holds as many tokens as it may.
 */
public class TokenLimitExceededException extends OAuth2LoginException {

    public TokenLimitExceededException(String message) {
        super(message);
    }
}
