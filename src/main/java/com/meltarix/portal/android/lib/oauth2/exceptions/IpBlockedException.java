/*
 * Thrown by OAuth2Authenticator's sign-ins for the blocked-IP description.
 */
package com.meltarix.portal.android.lib.oauth2.exceptions;

/**
 * Sign-ins from this IP address are blocked.
 */
public class IpBlockedException extends OAuth2LoginException {

    public IpBlockedException(String message) {
        super(message);
    }
}
