/*
 * Parses the credential store's whole JSON on each call and wraps the named brand's object in an
 * OAuth2ClientFactory.
 */
package com.meltarix.portal.android.lib.authenticator.oauth2client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the OAuth2 client factory of a brand from the JSON settings of the credential store.
 */
public class JsonOAuth2ClientFactoryFactory {

    private final OAuth2CredentialStore credentialStore;

    public JsonOAuth2ClientFactoryFactory(OAuth2CredentialStore credentialStore) {
        this.credentialStore = credentialStore;
    }

    /**
     * @throws IllegalArgumentException when the store holds no settings for the brand.
     */
    public OAuth2ClientFactory oAuth2ClientFactory(String brandName) {
        try {
            // Malformed JSON, or a brand member that is not an object, also surfaces as this
            // IllegalArgumentException.
            return new OAuth2ClientFactory(new JSONObject(credentialStore.getOAuth2ClientsJson()).getJSONObject(brandName));
        } catch (JSONException e) {
            throw new IllegalArgumentException("No OAuth2 client settings for brand " + brandName, e);
        }
    }
}
