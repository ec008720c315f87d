/*
 * Signs a user in through OAuth2 and turns each failure it catches into a LoginException carrying
 * a LoginErrorType. loginAccount calls loginToOAuth2, which picks a brand id with
 * decideWhereToLogin. doLogin then builds an OAuth2Authenticator for that brand and trades either
 * a password or an authorization code for a token, and the refresh token comes back paired with
 * the brand. For the code grant, createAuthorizationUrl runs first: it creates the verifier held
 * in the shared CodeVerifierUtil, and doLogin later reads that same verifier back.
 * deleteRefreshToken sends a DELETE to the brand's token endpoint carrying the stored refresh
 * token after decrypting it.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meltarix.portal.android.lib.authenticator.EncryptHelper;
import com.meltarix.portal.android.lib.authenticator.oauth2client.JsonOAuth2ClientFactoryFactory;
import com.meltarix.portal.android.lib.authenticator.oauth2client.OAuth2ClientFactory;
import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.lib.oauth2.OAuth2Authenticator;
import com.meltarix.portal.android.lib.oauth2.exceptions.AccountLockedException;
import com.meltarix.portal.android.lib.oauth2.exceptions.AccountNotFoundPasswordWrongException;
import com.meltarix.portal.android.lib.oauth2.exceptions.IpBlockedException;
import com.meltarix.portal.android.lib.oauth2.exceptions.OAuth2LoginException;
import com.meltarix.portal.android.lib.oauth2.exceptions.TokenLimitExceededException;
import com.meltarix.portal.android.lib.oauth2.exceptions.UseAuthorizationCodeGrantException;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.helpers.BrandHelper;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.CodeVerifierUtil;
import com.meltarix.portal.android.onlinestorage.application.authenticator.OAuthCredentialStore;
import com.meltarix.portal.android.onlinestorage.config.BrandCapabilities;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ThrowableHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Request;

import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.oauth2.client.OAuth2AccessToken;
import org.dmfs.oauth2.client.errors.TokenRequestError;

import timber.log.Timber;

public class OAuth2LoginController {

    private final Context context;
    /**
     * Built once over an OAuthCredentialStore for this context. It hands out the per-brand client
     * factories used for logins and for finding the token endpoint in deleteRefreshToken.
     */
    private final JsonOAuth2ClientFactoryFactory jsonOAuth2ClientFactoryFactory;
    /**
     * Shared between the two steps of the code grant: createAuthorizationUrl generates the
     * verifier, and doLogin sends that same verifier with the authorization code.
     */
    private final CodeVerifierUtil codeVerifierUtil;

    public OAuth2LoginController(Context context, CodeVerifierUtil codeVerifierUtil) {
        this.context = context;
        this.codeVerifierUtil = codeVerifierUtil;
        OAuthCredentialStore oAuthCredentialStore = new OAuthCredentialStore(context);
        jsonOAuth2ClientFactoryFactory = new JsonOAuth2ClientFactoryFactory(oAuthCredentialStore);
    }


    /**
     * Every catch either throws directly or calls a handler. Only handleOAuth2LoginException can
     * return without throwing, for a subtype it does not list, and then control reaches the final
     * GENERIC_ERROR throw.
     */
    BrandTokenPair loginAccount(SmartCredentials credentials) throws LoginException {
        try {
            return loginToOAuth2(credentials);
        } catch (ProtocolError error) {
            handleProtocolError(error);
        } catch (SSLHandshakeException e) {
            handleSslHandshakeException(e);
        } catch (IOException e) {
            Timber.i(e, "Network or I/O Error while login in with oAuth");
            throw new LoginException(LoginErrorType.NETWORK_ERROR, e);
        } catch (ProtocolException e) {
            Timber.i(e, "Error while login into oAuth");
            throw new LoginException(LoginErrorType.GENERIC_ERROR, e);
        } catch (OAuth2LoginException loginException) {
            handleOAuth2LoginException(loginException);
        }
        throw new LoginException(LoginErrorType.GENERIC_ERROR);
    }

    private void handleSslHandshakeException(SSLHandshakeException e) throws LoginException {

        Timber.i(e, "Error during SSL handshake");

        // When e has a CertificateException among its causes, the result is SSL_CERTIFICATE_ERROR.
        // Any other handshake failure becomes SSL_HANDSHAKE_ERROR.
        if (ThrowableHelper.Companion.containsCause(e, CertificateException.class)) {
            throw new LoginException(LoginErrorType.SSL_CERTIFICATE_ERROR, e);
        } else {
            throw new LoginException(LoginErrorType.SSL_HANDSHAKE_ERROR, e);
        }
    }

    private void handleProtocolError(ProtocolError protocolError) throws LoginException {
        Timber.i(protocolError, "Error while login into oAuth");

        // A protocol error becomes USER_LOCKED only when it is a token-request error with the
        // message invalid_grant and one of the two lock descriptions. Every other protocol error,
        // including other invalid_grant cases, ends as WRONG_CREDENTIALS.
        if (protocolError instanceof TokenRequestError) {
            TokenRequestError tokenRequestError = (TokenRequestError) protocolError;

            if ("invalid_grant".equals(tokenRequestError.getMessage()) && shouldSendUserToCustomerCenter(tokenRequestError)) {
                throw new LoginException(LoginErrorType.USER_LOCKED, protocolError);
            }
        }

        throw new LoginException(LoginErrorType.WRONG_CREDENTIALS, protocolError);
    }

    private void handleOAuth2LoginException(OAuth2LoginException loginException) throws LoginException {
        // Maps the known failure subtypes to error types. A subtype that matches none of these
        // checks returns without throwing, which leaves loginAccount to throw GENERIC_ERROR.
        if (loginException instanceof AccountNotFoundPasswordWrongException) {
            throw new LoginException(LoginErrorType.WRONG_CREDENTIALS, loginException);
        }

        if (loginException instanceof AccountLockedException || loginException instanceof TokenLimitExceededException) {
            throw new LoginException(LoginErrorType.USER_LOCKED, loginException);
        }

        if (loginException instanceof IpBlockedException) {
            throw new LoginException(LoginErrorType.IP_BLOCKED ,loginException);
        }

        if (loginException instanceof UseAuthorizationCodeGrantException) {
            throw new LoginException(LoginErrorType.USE_AUTHORIZATION_CODE_GRANT ,loginException);
        }
    }

    /**
     * True for exactly two server descriptions. Because equals is called on the string constants,
     * a null description yields false.
     */
    private boolean shouldSendUserToCustomerCenter(TokenRequestError tokenRequestError) {
        return "Perm.ACCOUNT_LOCKED".equals(tokenRequestError.description()) ||
                "Perm.TOKEN_LIMIT_EXCEEDED".equals(tokenRequestError.description());
    }


    /**
     * Returns the brand id that was actually used together with the refresh token. All exceptions
     * are left for loginAccount to translate.
     */
    BrandTokenPair loginToOAuth2(SmartCredentials credentials) throws ProtocolException, ProtocolError, IOException, OAuth2LoginException {
        int brand = decideWhereToLogin(credentials);
        String token = doLogin(credentials, Brand.getBrandName(brand));
        return new BrandTokenPair(brand, token);
    }

    /**
     * A build that supports only one account type logs in to that brand directly. Otherwise
     * BrandHelper chooses the brand, and this controller is passed to it.
     */
    int decideWhereToLogin(SmartCredentials credentials) {
        return BrandCapabilities.supportsOnlyEueAccounts()
                ? Brand.EUE.getId()
                : BrandCapabilities.supportsOnlyMailcomAccounts()
                    ? Brand.MAILCOM.getId()
                    : BrandHelper.findCachedBrandType(this, credentials);
    }


    /**
     * Overload for callers that hold a numeric brand id. It converts the id to a brand name and
     * delegates.
     */
    public String doLogin(SmartCredentials credentials, int brand) throws ProtocolException, ProtocolError, IOException, OAuth2LoginException {
        String brandName = Brand.getBrandName(brand);
        return doLogin(credentials, brandName);
    }


    /**
     * The password is checked first, so when both a password and an authorization code are set,
     * only the password grant runs. With neither, the IllegalArgumentException below escapes
     * loginAccount, because none of its catches handle it.
     */
    String doLogin(SmartCredentials credentials, String brandName) throws ProtocolException, ProtocolError, IOException, OAuth2LoginException {
        OAuth2Authenticator oAuth2Authenticator = getOAuth2AuthenticatorByBrand(brandName);

        OAuth2AccessToken token;
        if (credentials.getPassword() != null) {
            CrashInfo.addBreadcrumb(new GenericBreadcrumb("Logging in using username and password", "ACLOUD-3110"));
            token = oAuth2Authenticator.loginWithUsernamePassword(credentials.getEmailAddress(), credentials.getPassword(), brandName);
        } else if (credentials.getAuthorizationCode() != null) {
            CrashInfo.addBreadcrumb(new GenericBreadcrumb("Logging in using authorization code", "ACLOUD-3110"));
            // Sends a fixed redirect URI and the verifier last produced by codeVerifierUtil.
            // Generating another verifier between createAuthorizationUrl and this call would send
            // a verifier that no longer fits the earlier challenge.
            token = oAuth2Authenticator.loginWithAuthorizationCode(credentials.getAuthorizationCode(), URI.create("com.mail.androidcloud.redirect://authorization_code_grant"), codeVerifierUtil.getLastCodeVerifier(), "");
        } else {
            throw new IllegalArgumentException("Provide password or authorizationcode to login");
        }

        // Only the refresh token is returned. The access token in the response is dropped.
        return token.refreshToken().toString();
    }

    /**
     * Creates a new authenticator on each call, pairing the brand's client factory with the
     * application-wide OkHttp client.
     */
    private OAuth2Authenticator getOAuth2AuthenticatorByBrand(String brandName) {
        OAuth2ClientFactory oAuth2ClientFactory = jsonOAuth2ClientFactoryFactory.oAuth2ClientFactory(brandName);
        return new OAuth2Authenticator(oAuth2ClientFactory, ComponentProvider.getApplicationComponent().getOkHttpClient());
    }

    /**
     * Each call replaces the verifier held in codeVerifierUtil. As a result, only the most recent
     * authorization URL can complete a code login in doLogin.
     */
    public Uri createAuthorizationUrl(String redirectUri, String brand, String loginHint) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The challenge and the state belong to the verifier generated here.
        codeVerifierUtil.generateNewCodeVerifier();
        return getOAuth2AuthenticatorByBrand(brand).createAuthorizationUrl(redirectUri,
                codeVerifierUtil.deriveCodeChallenge(), codeVerifierUtil.getLastState(), loginHint);
    }

    /**
     * Attempts to revoke the refresh token on the server. A missing stored token ends early with a
     * log line, and a network failure is only logged. The response status is not checked, and no
     * local account data is changed here.
     */
    public void deleteRefreshToken(SimpleHostAccount account) {
        String uri = jsonOAuth2ClientFactoryFactory.oAuth2ClientFactory(Brand.getBrandName(account.getBrand())).tokenEndpoint();
        AccountManager accountManager = AccountManager.get(context);
        String encryptedRefreshToken = accountManager.getUserData(account.getAndroidAccount(), "refresh_token");
        if (TextUtils.isEmpty(encryptedRefreshToken)) {
            Timber.i("Refreshtoken was already removed cant delete");
            return;
        }
        // The stored value is encrypted Base64 text under the same key that Authenticator uses. It
        // is decrypted before being sent in the refresh_token header.
        String refreshToken = EncryptHelper.getInstance(context.getApplicationContext()).decryptBase64(encryptedRefreshToken);
        Request request = new Request.Builder().url(uri).addHeader("refresh_token", refreshToken).delete().build();
        Call call = ComponentProvider.getApplicationComponent().getOkHttpClient().newCall(request);
        try {
            // The response is closed right away to release the connection, because its body is not
            // read.
            call.execute().close();
        } catch (IOException e) {
            Timber.e(e, "Could not delete token");
        }
    }

    /**
     * Immutable result of a login: the brand id the credentials were sent to and the refresh token
     * they produced.
     */
    public static class BrandTokenPair {
        private final int brand;
        private final String token;

        BrandTokenPair(int brand, String token) {
            this.brand = brand;
            this.token = token;
        }

        public int getBrand() {
            return brand;
        }

        String getToken() {
            return token;
        }
    }
}
