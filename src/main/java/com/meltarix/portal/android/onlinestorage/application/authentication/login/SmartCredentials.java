/*
 * The two factories each fill one secret and leave the other null, so a caller picks the login
 * kind by which factory it calls.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import androidx.annotation.Nullable;

/**
 * The e-mail address to log in with, together with either a password or an authorization code
 * from the MFA redirect. OAuth2LoginController uses the password when both are set.
 */
public class SmartCredentials {

    /**
     * Used as given: doLogin trims it and may add a custom domain, while the magic login and MFA
     * paths pass it on unchanged.
     */
    private final String emailAddress;
    @Nullable
    private final String password;
    @Nullable
    private final String authorizationCode;

    /**
     * Private so every instance comes from withPassword or withAuthorizationCode.
     */
    private SmartCredentials(String emailAddress, @Nullable String password, @Nullable String authorizationCode) {
        this.emailAddress = emailAddress;
        this.password = password;
        this.authorizationCode = authorizationCode;
    }

    public static SmartCredentials withPassword(String emailAddress, String password) {
        return new SmartCredentials(emailAddress, password, null);
    }

    public static SmartCredentials withAuthorizationCode(String emailAddress, String authorizationCode) {
        return new SmartCredentials(emailAddress, null, authorizationCode);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
