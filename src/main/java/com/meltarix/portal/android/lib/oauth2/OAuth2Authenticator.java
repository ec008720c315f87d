/*
 * Wraps the OAuth2 client library so the app can sign in and refresh tokens. All three grants
 * build their client through OAuth2ClientFactory and send over one HttpRequestExecutor, whose
 * connections come from openConnection; that method applies the plain-http block and the
 * OkHttpClient's timeouts. Sign-in errors pass through loginError, which turns known answers into
 * OAuth2LoginException subclasses; refresh errors are never mapped. For the code grant,
 * createAuthorizationUrl runs first with the challenge of the verifier that is later passed to
 * loginWithAuthorizationCode, and both calls use the same redirect URI.
 */
package com.meltarix.portal.android.lib.oauth2;

import android.net.Uri;

import com.meltarix.portal.android.lib.LoginLogicConfig;
import com.meltarix.portal.android.lib.authenticator.oauth2client.OAuth2ClientFactory;
import com.meltarix.portal.android.lib.oauth2.exceptions.AccountLockedException;
import com.meltarix.portal.android.lib.oauth2.exceptions.AccountNotFoundPasswordWrongException;
import com.meltarix.portal.android.lib.oauth2.exceptions.IpBlockedException;
import com.meltarix.portal.android.lib.oauth2.exceptions.OAuth2LoginException;
import com.meltarix.portal.android.lib.oauth2.exceptions.TokenLimitExceededException;
import com.meltarix.portal.android.lib.oauth2.exceptions.UseAuthorizationCodeGrantException;

import org.dmfs.httpessentials.client.HttpRequestExecutor;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.httpurlconnection.HttpUrlConnectionExecutor;
import org.dmfs.httpessentials.types.StringToken;
import org.dmfs.httpessentials.types.Token;
import org.dmfs.oauth2.client.BasicOAuth2AuthorizationRequest;
import org.dmfs.oauth2.client.OAuth2AccessToken;
import org.dmfs.oauth2.client.OAuth2AuthCodeAuthorization;
import org.dmfs.oauth2.client.OAuth2Scope;
import org.dmfs.oauth2.client.errors.TokenRequestError;
import org.dmfs.oauth2.client.grants.ResourceOwnerPasswordGrant;
import org.dmfs.oauth2.client.http.requests.AuthorizationCodeTokenRequest;
import org.dmfs.oauth2.client.http.requests.RefreshTokenRequest;
import org.dmfs.oauth2.client.pkce.PkceCodeChallenge;
import org.dmfs.oauth2.client.scope.EmptyScope;
import org.dmfs.oauth2.client.scope.StringScope;
import org.dmfs.rfc3986.encoding.Precoded;
import org.dmfs.rfc3986.uris.LazyUri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.UnknownServiceException;

import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 * Signs in at the OAuth2 server of one brand (RFC 6749, PKCE of RFC 7636): the password grant, the
 * authorization code grant and the refresh token grant. The connections take the timeouts of the
 * given OkHttpClient.
 * <p>
 * A sign-in that the token endpoint refuses with invalid_grant becomes an OAuth2LoginException by
 * its error_description: "Perm.ACCOUNT_LOCKED", "Perm.TOKEN_LIMIT_EXCEEDED", "Perm.IP_BLOCKED",
 * anything else wrong credentials; unauthorized_client (the password grant is not allowed for the
 * account) asks for the authorization code grant. Other errors stay TokenRequestErrors.
 */
public class OAuth2Authenticator {

    /**
     * Grants sent to the token endpoint alone carry no redirect URI: out of band.
     */
    private static final URI NO_REDIRECT = URI.create("urn:ietf:wg:oauth:2.0:oob");

    /**
     * Supplies the client for each redirect URI, and the scope for password and browser sign-in;
     * the refresh grant takes its scope as an argument instead.
     */
    private final OAuth2ClientFactory clientFactory;
    /**
     * Built once and shared by all grants, so every request opens its connection through
     * openConnection.
     */
    private final HttpRequestExecutor executor;

    public OAuth2Authenticator(OAuth2ClientFactory clientFactory, OkHttpClient okHttpClient) {
        this.clientFactory = clientFactory;
        // Only the OkHttpClient's connect and read timeouts are used; requests run over
        // HttpURLConnection, so its interceptors, proxies and other settings play no part.
        executor = new HttpUrlConnectionExecutor(uri -> openConnection(uri, okHttpClient));
    }

    public OAuth2AccessToken loginWithUsernamePassword(String username, String password, String brandName)
            throws IOException, ProtocolError, ProtocolException, OAuth2LoginException {
        // Logs the brand only, never the user name or the password.
        Timber.d("Password grant at %s", brandName);
        try {
            // The password grant talks only to the token endpoint, which is why the out-of-band
            // redirect is used.
            return new ResourceOwnerPasswordGrant(clientFactory.oAuth2Client(NO_REDIRECT), clientFactory.scope(),
                    username, password).accessToken(executor);
        } catch (TokenRequestError error) {
            // loginError either returns a mapped exception, which is thrown here, or rethrows the
            // original TokenRequestError itself.
            throw loginError(error);
        }
    }

    /**
     * Exchanges the code of the authorization code grant, proving with the PKCE code verifier
     * whose challenge went into the authorization URL.
     */
    public OAuth2AccessToken loginWithAuthorizationCode(String code, URI redirectUri, String codeVerifier, String scope)
            throws IOException, ProtocolError, ProtocolException, OAuth2LoginException {
        // A null or empty scope becomes EmptyScope, so no scope is sent.
        OAuth2Scope grantScope = scope(scope);
        OAuth2AuthCodeAuthorization authorization = new OAuth2AuthCodeAuthorization() {
            @Override
            public CharSequence code() {
                return code;
            }

            @Override
            public OAuth2Scope scope() {
                return grantScope;
            }
        };
        try {
            // The redirect URI string is passed precoded, that is, taken as already encoded, so it
            // must match the one in the authorization URL character for character, as RFC 6749
            // requires.
            return clientFactory.oAuth2Client(redirectUri).accessToken(new AuthorizationCodeTokenRequest(authorization,
                    new LazyUri(new Precoded(redirectUri.toString())), codeVerifier), executor);
        } catch (TokenRequestError error) {
            throw loginError(error);
        }
    }

    /**
     * The URL that opens the brand's sign-in page in the browser for the authorization code grant
     * with the S256 code challenge. The redirect must bring the state back; the login hint fills
     * in the user name.
     */
    public Uri createAuthorizationUrl(String redirectUri, String codeChallenge, String state, String loginHint) {
        PkceCodeChallenge challenge = new PkceCodeChallenge() {
            @Override
            public Token method() {
                return new StringToken("S256");
            }

            @Override
            public CharSequence challenge() {
                return codeChallenge;
            }
        };
        // Uses the factory's scope, not one from the caller; the response type is "code", and
        // state goes out as given.
        URI url = clientFactory.oAuth2Client(URI.create(redirectUri)).authorizationUrl(
                new BasicOAuth2AuthorizationRequest("code", clientFactory.scope(), state).withCodeChallenge(challenge));
        return Uri.parse(url.toString()).buildUpon().appendQueryParameter("login_hint", loginHint).build();
    }

    /**
     * A new access token for the scope, from the refresh token grant.
     */
    public OAuth2AccessToken getAccessToken(String refreshToken, String scope)
            throws IOException, ProtocolError, ProtocolException {
        // A refused refresh is not passed through loginError; it surfaces as the TokenRequestError
        // itself.
        return clientFactory.oAuth2Client(NO_REDIRECT).accessToken(new RefreshTokenRequest(refreshToken, scope(scope)), executor);
    }

    private static OAuth2Scope scope(String scope) {
        // For example, null or "" gives EmptyScope, and "openid mail" gives a StringScope.
        return scope == null || scope.isEmpty() ? EmptyScope.INSTANCE : new StringScope(scope);
    }

    /**
     * Returns the mapped exception instead of throwing it, so callers write throw loginError(...)
     * and the compiler sees that the catch block never falls through. The order matters:
     * unauthorized_client is checked first, whatever its description.
     */
    private static OAuth2LoginException loginError(TokenRequestError error) throws TokenRequestError {
        String description = error.description();
        if ("unauthorized_client".equals(error.error())) {
            return new UseAuthorizationCodeGrantException(description);
        }
        if (!"invalid_grant".equals(error.error())) {
            throw error;
        }
        // Descriptions are compared exactly and case-sensitively; a null or unknown description
        // ends as AccountNotFoundPasswordWrongException.
        if ("Perm.ACCOUNT_LOCKED".equals(description)) {
            return new AccountLockedException(description);
        }
        if ("Perm.TOKEN_LIMIT_EXCEEDED".equals(description)) {
            return new TokenLimitExceededException(description);
        }
        if ("Perm.IP_BLOCKED".equals(description)) {
            return new IpBlockedException(description);
        }
        return new AccountNotFoundPasswordWrongException(description);
    }

    private static HttpURLConnection openConnection(URI uri, OkHttpClient okHttpClient) throws IOException {
        // String.valueOf turns a missing host into "null", so the checks below never meet a null.
        String host = String.valueOf(uri.getHost());
        // URI.getHost keeps the brackets of an IPv6 literal, hence "[::1]".
        boolean loopback = host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]");
        if (LoginLogicConfig.isBlockHttp() && "http".equalsIgnoreCase(uri.getScheme()) && !loopback) {
            throw new UnknownServiceException("Plain http to " + host + " is blocked");
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        // The timeouts are read from the client each time a connection opens.
        connection.setConnectTimeout(okHttpClient.connectTimeoutMillis());
        connection.setReadTimeout(okHttpClient.readTimeoutMillis());
        return connection;
    }
}
