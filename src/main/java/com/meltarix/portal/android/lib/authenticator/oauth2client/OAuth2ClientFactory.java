/*
 * Wraps one brand's settings object and reads each key on demand. oAuth2Client assembles a
 * BasicOAuth2Client from the endpoints, the client credentials and the caller's redirect URI.
 */
package com.meltarix.portal.android.lib.authenticator.oauth2client;

import org.dmfs.oauth2.client.BasicOAuth2AuthorizationProvider;
import org.dmfs.oauth2.client.BasicOAuth2Client;
import org.dmfs.oauth2.client.BasicOAuth2ClientCredentials;
import org.dmfs.oauth2.client.OAuth2Client;
import org.dmfs.oauth2.client.OAuth2Scope;
import org.dmfs.oauth2.client.scope.EmptyScope;
import org.dmfs.oauth2.client.scope.StringScope;
import org.dmfs.rfc5545.Duration;
import org.json.JSONObject;

import java.net.URI;

/**
 * The OAuth2 client settings of one brand: its endpoints and client credentials.
 */
public class OAuth2ClientFactory {

    /**
     * Lifetime of an access token whose response gives no expires_in.
     */
    private static final Duration DEFAULT_TOKEN_TTL = new Duration(1, 0, 3600);

    private final JSONObject settings;

    /**
     * Built by JsonOAuth2ClientFactoryFactory from the brand's member of the credential JSON.
     */
    OAuth2ClientFactory(JSONObject settings) {
        this.settings = settings;
    }

    public String tokenEndpoint() {
        // optString answers an empty string for a missing key, so an absent endpoint reads as
        // empty, never null.
        return settings.optString("token_endpoint");
    }

    public String contextEndpoint() {
        return settings.optString("context_endpoint");
    }

    /**
     * The scope a sign-in asks for; empty when the settings name none.
     */
    public OAuth2Scope scope() {
        String scope = settings.optString("scope");
        // A missing or empty scope both give EmptyScope; any other string goes to StringScope
        // unchanged.
        return scope.isEmpty() ? EmptyScope.INSTANCE : new StringScope(scope);
    }

    /**
     * A client of this brand that sends the given redirect URI where a grant needs one.
     */
    public OAuth2Client oAuth2Client(URI redirectUri) {
        return new BasicOAuth2Client(
                new BasicOAuth2AuthorizationProvider(URI.create(settings.optString("authorization_endpoint")),
                        URI.create(tokenEndpoint()), DEFAULT_TOKEN_TTL),
                new BasicOAuth2ClientCredentials(settings.optString("client_id"), settings.optString("client_secret")),
                redirectUri);
    }
}
