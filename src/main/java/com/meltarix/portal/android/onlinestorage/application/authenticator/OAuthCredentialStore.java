/*
 * Hands the OAuth2 client list to the authenticator library as raw JSON, reading the string
 * resource again on every call.
 */
package com.meltarix.portal.android.onlinestorage.application.authenticator;

import android.content.Context;

import com.meltarix.portal.android.lib.authenticator.oauth2client.OAuth2CredentialStore;
import com.meltarix.portal.android.onlinestorage.R;

/**
 * The app's OAuth2 client settings per brand (endpoints, client id and secret), kept in the string
 * resource oauth2_clients.
 */
public class OAuthCredentialStore implements OAuth2CredentialStore {

    /**
     * Any Context will do, since only a resource string is read.
     */
    private final Context context;

    public OAuthCredentialStore(Context context) {
        this.context = context;
    }

    @Override
    public String getOAuth2ClientsJson() {
        return context.getString(R.string.oauth2_clients);
    }
}
