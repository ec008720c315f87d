package com.meltarix.portal.android.lib.authenticator.oauth2client;

/**
 * Holds the OAuth2 client settings of each brand that the app signs in at.
 */
public interface OAuth2CredentialStore {

    /**
     * A JSON object with one member per brand name ({@link com.meltarix.portal.android.lib.brand.Brand}),
     * each an object with client_id, client_secret, authorization_endpoint, token_endpoint,
     * context_endpoint and, optionally, the scope of a sign-in.
     */
    String getOAuth2ClientsJson();
}
