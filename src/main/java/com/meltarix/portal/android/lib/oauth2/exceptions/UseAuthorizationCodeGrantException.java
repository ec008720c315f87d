/*
 * Thrown for unauthorized_client, whatever the description; refresh-grant errors never produce it.
 */
package com.meltarix.portal.android.lib.oauth2.exceptions;

/**
 * The account must sign in with the authorization code grant (in the browser), not with its password.
 */
public class UseAuthorizationCodeGrantException extends OAuth2LoginException {

    public UseAuthorizationCodeGrantException(String message) {
        super(message);
    }
}
