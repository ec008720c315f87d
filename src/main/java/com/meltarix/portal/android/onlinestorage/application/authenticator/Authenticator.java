/*
 * Account authenticator that Android's AccountManager calls to add accounts and to obtain OAuth2
 * access tokens. getAuthToken checks that the caller has this app's uid and looks up the host
 * account. It then builds an OAuth2Authenticator for that account's brand and decrypts the refresh
 * token stored in the account's user data, and refreshAccessToken exchanges that token for an
 * access token. When the server issues a new refresh token, it is encrypted, stored and then
 * verified by decrypting it again. Failures come back as AccountManager error bundles. Confirm,
 * edit, update and label requests throw UnsupportedOperationException, and hasFeatures always
 * answers false.
 */
package com.meltarix.portal.android.onlinestorage.application.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltarix.portal.android.lib.authenticator.AuthenticationException;
import com.meltarix.portal.android.lib.authenticator.EncryptHelper;
import com.meltarix.portal.android.lib.authenticator.oauth2client.JsonOAuth2ClientFactoryFactory;
import com.meltarix.portal.android.lib.authenticator.oauth2client.OAuth2ClientFactory;
import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.oauth2.OAuth2Authenticator;
import com.meltarix.portal.android.lib.string.StringUtils;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.EmptyRefreshTokenLogger;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Inject;

import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.oauth2.client.OAuth2AccessToken;
import org.dmfs.oauth2.client.errors.TokenRequestError;

import timber.log.Timber;

public final class Authenticator extends AbstractAccountAuthenticator {
    /**
     * Sent in place of a refresh token when none is stored, so the request still goes through
     * refreshAccessToken and its error handling rather than stopping early.
     */
    private static final String EMPTY_FALLBACK_TOKEN = "INVALID_EMPTY_TOKEN_FALLBACK_SEE_ACLOUD-2429";
    /**
     * Sent in place of a stored refresh token that could not be decrypted, after the stored value
     * has been cleared.
     */
    private static final String INVALID_FALLBACK_TOKEN = "INVALID_TOKEN_FALLBACK_SEE_ACLOUD-3033";
    /**
     * User-data key under which each account's refresh token is kept, encrypted and Base64
     * encoded. OAuth2LoginController.deleteRefreshToken reads the same key.
     */
    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    private final AccountManager mAccountManager;
    private final Context context;
    private final HostAccountManager hostAccountManager;

    @Inject
    public Authenticator(final Context context, HostAccountManager hostAccountManager) {
        super(context);
        this.context = context;
        mAccountManager = AccountManager.get(context);
        this.hostAccountManager = hostAccountManager;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Does not create an account itself. It returns an intent for AuthActivity, which the caller
     * launches so the user can sign in.
     */
    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures,
                             final Bundle options) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, new Intent(context,
                AuthActivity.class));

        return bundle;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
        EncryptHelper encryptHelper = null;
        OAuth2Authenticator oAuth2Authenticator = null;
        try {
            // Runs before anything else, so a caller with another uid causes no account lookup or
            // removal.
            assertAccessRights(options);
            HostAccount hostAccount = hostAccountManager.getHostAccountByAndroidAccount(account);
            // An Android account with no matching host account is removed. It is then reported as
            // bad arguments through the AuthenticationException catch below.
            if (hostAccount == null) {
                mAccountManager.removeAccountExplicitly(account);
                throw new AuthenticationException(AccountManager.ERROR_CODE_BAD_ARGUMENTS, String.format("Can't authenticate account %s, no refresh token present and legacy token not supported.", account));
            }
            OAuthCredentialStore oAuthCredentialStore = new OAuthCredentialStore(context);
            JsonOAuth2ClientFactoryFactory clientFactoryFactory = new JsonOAuth2ClientFactoryFactory(oAuthCredentialStore);
            OAuth2ClientFactory oAuth2ClientFactory = clientFactoryFactory.oAuth2ClientFactory(Brand.getBrandName(hostAccount.getBrand()));
            oAuth2Authenticator = new OAuth2Authenticator(oAuth2ClientFactory, ComponentProvider.getApplicationComponent().getOkHttpClient());

            encryptHelper = EncryptHelper.getInstance(context.getApplicationContext());
            String refreshToken;
            String refreshTokenEncrypted = mAccountManager.getUserData(account, KEY_REFRESH_TOKEN);

            // A missing or empty stored value is logged and replaced with the placeholder token
            // instead of aborting the request.
            if (!StringUtils.isEmpty(refreshTokenEncrypted)) {
                refreshToken = encryptHelper.decryptBase64Unsafe(refreshTokenEncrypted);
            }else{
                EmptyRefreshTokenLogger.maybeSubmitHandledException(null, "Encrypted refresh token is empty");
                refreshToken = EMPTY_FALLBACK_TOKEN;
            }
            return refreshAccessToken(account, authTokenType, encryptHelper, refreshToken, oAuth2Authenticator);
        } catch (AuthenticationException ae) {
            Timber.d(ae);
            return ae.toBundle();
        } catch (final GeneralSecurityException decryptionException) {
            CrashInfo.addBreadcrumb(new GenericBreadcrumb("Number of saved encryption keys: " + encryptHelper.getNumberOfKeysSaved(), "ACLOUD-3469"));
            CrashInfo.addBreadcrumb(new GenericBreadcrumb("Number of local accounts: " + hostAccountManager.getListOfAccounts().size(), "ACLOUD-3469"));
            CrashInfo.submitHandledCrash(decryptionException, "Authenticator.getAuthToken() failed because of problem with decrypting refresh token");
            mAccountManager.setUserData(account, KEY_REFRESH_TOKEN, null);
            try {
                return refreshAccessToken(account, authTokenType, encryptHelper, INVALID_FALLBACK_TOKEN, oAuth2Authenticator);
            } catch (AuthenticationException ae) {
                Timber.d(ae);
                return ae.toBundle();
            }
        } catch (NullPointerException e) {
            // Reported only when the message is present and is not the null CharSequence.length()
            // case. Every NullPointerException is rethrown either way.
            if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().contains("'int java.lang.CharSequence.length()' on a null object")) {
                CrashInfo.submitHandledCrash(e, "Authenticator.getAuthToken() failed");
            }
            throw e;
        } catch (Exception e) {
            CrashInfo.submitHandledCrash(e, "Authenticator.getAuthToken() failed");
            throw e;
        }
    }

    /**
     * Returns a token bundle on success. For encryption failures it returns a bad-authentication
     * bundle itself. Token, network and protocol failures are thrown as AuthenticationException
     * with ERROR_CODE_NETWORK_ERROR.
     */
    private Bundle refreshAccessToken(Account account, String authTokenType, EncryptHelper encryptHelper, String refreshToken, OAuth2Authenticator oAuth2Authenticator) throws AuthenticationException {
        try {
            OAuth2AccessToken accessToken = oAuth2Authenticator.getAccessToken(refreshToken, authTokenType);

            // A refresh token is stored only when the server issued one. Otherwise the previously
            // stored value stays in place.
            if (accessToken.hasRefreshToken()) {
                String newRefreshToken = accessToken.refreshToken().toString();
                String encryptedNewRefreshToken = encryptHelper.encryptBase64Unsafe(newRefreshToken);
                mAccountManager.setUserData(account, KEY_REFRESH_TOKEN, encryptedNewRefreshToken);
                // Round-trip check of the value already saved above. A mismatch is treated like
                // any encryption failure and produces the bad-authentication bundle.
                String decryptedRefreshToken = encryptHelper.decryptBase64(encryptedNewRefreshToken);
                if (!newRefreshToken.equals(decryptedRefreshToken)) {
                    throw new GeneralSecurityException("Unable to decrypt the encrypted token. This should never happen.");
                }
            }

            // The expiry timestamp is delivered alongside the access token under a custom key.
            return tokenBundle(account, accessToken.accessToken().toString(), accessToken.expirationDate().getTimestamp());
        } catch (GeneralSecurityException e) {
            CrashInfo.submitHandledCrash(e, "Authenticator.refreshAccessToken() failed because of problem with encrypting token");
            return new AuthenticationException(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, "invalid_grant:token not decipherable").toBundle();
        } catch (TokenRequestError e) {
            Timber.e(e, "TokenRequestError while refreshing an access token");
            throw new AuthenticationException(AccountManager.ERROR_CODE_NETWORK_ERROR, e.getMessage() + ":" + e.description());
        } catch (IOException| ProtocolError | ProtocolException e) {
            Timber.w(e, "Error while refreshing an access token");
            throw new AuthenticationException(AccountManager.ERROR_CODE_NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            CrashInfo.submitHandledCrash(e, "Authenticator.refreshAccessToken() failed");
            throw e;
        }
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Answers false for every feature set, whatever is asked.
     */
    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);

        return bundle;
    }

    /**
     * Checks that the calling process is authorized for authentication.
     *
     * @param options Authorization data.
     * @throws AuthenticationException If not authorized.
     */
    private void assertAccessRights(final Bundle options) throws AuthenticationException {
        // Only requests from this app's own uid are served. Any other caller gets an
        // unsupported-operation error bundle through getAuthToken's catch.
        final int callerUid = options.getInt(AccountManager.KEY_CALLER_UID);
        if (callerUid != android.os.Process.myUid()) {
            Timber.e("Auth token request from unauthorized uid %d", options.getInt(AccountManager.KEY_CALLER_UID));
            throw new AuthenticationException(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Calling process UID not authorized to get auth token.");
        }
    }

    /**
     * Returns a Bundle with the relevant token data.
     *
     * @param account        The account this token is associated with.
     * @param authToken      The access token.
     * @param expirationDate The expiration date from the token.
     * @return A bundle containing account information.
     */
    private Bundle tokenBundle(final Account account, final String authToken, final long expirationDate) {
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        result.putLong(KEY_CUSTOM_TOKEN_EXPIRY, expirationDate);

        Timber.i("Deliver token for %s", account);
        return result;
    }



}
