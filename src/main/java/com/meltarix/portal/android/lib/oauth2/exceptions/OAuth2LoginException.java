/*
 * Checked base class of the sign-in refusals that OAuth2Authenticator maps; catching it covers
 * every mapped refusal.
 */
package com.meltarix.portal.android.lib.oauth2.exceptions;

/**
 * A sign-in that the OAuth2 server refused for a reason the app answers in its own way. The
 * message is the server's error_description.
 */
public class OAuth2LoginException extends Exception {

    public OAuth2LoginException(String message) {
        super(message);
    }
}
