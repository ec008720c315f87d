/*
 * Tests OAuth2Authenticator against TokenEndpoint, a local server whose reply each test sets and
 * whose received requests it reads back. authenticator builds the client settings from inline JSON
 * for one brand, with the token endpoint set to the given URL. This lets one helper target either
 * the local server or a host under the reserved .invalid domain. The tests cover the form bodies
 * of the password, refresh and authorization-code grants, the mapping of error replies to
 * exceptions, the authorization URL and the HTTP block. They also check that the shipped settings
 * point every brand at loopback.
 */
package com.meltarix.portal.android.lib.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.meltarix.portal.android.lib.LoginLogicConfig;
import com.meltarix.portal.android.lib.authenticator.oauth2client.JsonOAuth2ClientFactoryFactory;
import com.meltarix.portal.android.lib.authenticator.oauth2client.OAuth2ClientFactory;
import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.oauth2.exceptions.AccountLockedException;
import com.meltarix.portal.android.lib.oauth2.exceptions.AccountNotFoundPasswordWrongException;
import com.meltarix.portal.android.lib.oauth2.exceptions.IpBlockedException;
import com.meltarix.portal.android.lib.oauth2.exceptions.TokenLimitExceededException;
import com.meltarix.portal.android.lib.oauth2.exceptions.UseAuthorizationCodeGrantException;
import com.meltarix.portal.android.onlinestorage.R;

import org.dmfs.oauth2.client.OAuth2AccessToken;
import org.dmfs.oauth2.client.errors.TokenRequestError;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.OkHttpClient;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OAuth2AuthenticatorTest {

    /** Answers every request with the status and body the test sets. */
    static final class TokenEndpoint extends StubServer {
        /**
         * volatile so that writes from the test thread are seen by whichever thread calls handle.
         */
        volatile int status = 200;
        /**
         * The default reply is a successful bearer token: access token a1, refresh token r1, valid
         * for 3600 seconds.
         */
        volatile String body = "{\"access_token\":\"a1\",\"token_type\":\"bearer\",\"expires_in\":3600,\"refresh_token\":\"r1\"}";

        TokenEndpoint() throws IOException {
            super(0);
        }

        @Override
        protected Response handle(Request request) {
            // Every request gets the same reply, whatever its path or method.
            return new Response(status, "application/json", body);
        }
    }

    private final TokenEndpoint server = new TokenEndpoint();

    /**
     * The field initializer constructs a server that can throw IOException, so Java requires the
     * constructor to declare it.
     */
    public OAuth2AuthenticatorTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.close();
        // HTTP blocking is global, so it is switched off again after each test.
        LoginLogicConfig.setBlockHttp(false);
    }

    private OAuth2Authenticator authenticator(String tokenEndpoint) {
        // The JSON holds one client entry, which oAuth2ClientFactory must find by the brand name
        // passed to it.
        String json = "{\"mailcom\":{\"client_id\":\"app\",\"client_secret\":\"secret\",\"scope\":\"login\","
                + "\"authorization_endpoint\":\"https://signin.invalid/authorize\",\"token_endpoint\":\"" + tokenEndpoint + "\"}}";
        OAuth2ClientFactory factory = new JsonOAuth2ClientFactoryFactory(() -> json).oAuth2ClientFactory(Brand.MAILCOM.getBrandName());
        return new OAuth2Authenticator(factory, new OkHttpClient());
    }

    private String form(int index) {
        // Requests are kept in arrival order, so index 0 is the first grant sent.
        return server.requests.get(index).bodyText();
    }

    @Test
    public void grantsSendTheirParametersAndClientCredentials() throws Exception {
        OAuth2Authenticator authenticator = authenticator(server.url() + "token");

        OAuth2AccessToken token = authenticator.loginWithUsernamePassword("user@mail.com", "pw", "mailcom");
        assertEquals("r1", token.refreshToken().toString());
        assertEquals("a1", authenticator.getAccessToken("r0", "files").accessToken().toString());
        authenticator.loginWithAuthorizationCode("c1", URI.create("app.redirect://grant"), "v1", "");

        StubServer.Request first = server.requests.get(0);
        assertEquals("POST /token", first.method + " " + first.uri);
        // Client credentials go as HTTP Basic: the base64 of client_id and client_secret from the
        // JSON, joined by a colon.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("app:secret".getBytes(StandardCharsets.UTF_8)),
                first.header("Authorization"));
        // Form values are URL-encoded, so the '@' in the username appears as %40.
        assertTrue(form(0), form(0).contains("grant_type=password") && form(0).contains("username=user%40mail.com")
                && form(0).contains("password=pw") && form(0).contains("scope=login"));
        assertTrue(form(1), form(1).contains("grant_type=refresh_token") && form(1).contains("refresh_token=r0")
                && form(1).contains("scope=files"));
        // Likewise, the "://" of the redirect URI appears as %3A%2F%2F.
        assertTrue(form(2), form(2).contains("grant_type=authorization_code") && form(2).contains("code=c1")
                && form(2).contains("code_verifier=v1") && form(2).contains("redirect_uri=app.redirect%3A%2F%2Fgrant"));
    }

    /**
     * Makes the server answer 400 with an OAuth error body and returns whatever the login throws.
     * For example, ("invalid_grant", "Perm.ACCOUNT_LOCKED") gives
     * {"error":"invalid_grant","error_description":"Perm.ACCOUNT_LOCKED"}.
     */
    private Exception loginError(String error, String description) {
        server.status = 400;
        server.body = "{\"error\":\"" + error + "\"" + (description == null ? "" : ",\"error_description\":\"" + description + "\"") + "}";
        try {
            authenticator(server.url() + "token").loginWithUsernamePassword("user@mail.com", "pw", "mailcom");
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("login succeeded");
    }

    @Test
    public void refusedLoginsMapToTheirExceptions() {
        // getClass is compared exactly, so a subclass would not pass. Without a description,
        // invalid_grant means a wrong account or password; the Perm descriptions select more
        // specific exceptions; and an error with no mapping surfaces as the library's
        // TokenRequestError.
        assertEquals(AccountNotFoundPasswordWrongException.class, loginError("invalid_grant", null).getClass());
        assertEquals(AccountLockedException.class, loginError("invalid_grant", "Perm.ACCOUNT_LOCKED").getClass());
        assertEquals(TokenLimitExceededException.class, loginError("invalid_grant", "Perm.TOKEN_LIMIT_EXCEEDED").getClass());
        assertEquals(IpBlockedException.class, loginError("invalid_grant", "Perm.IP_BLOCKED").getClass());
        assertEquals(UseAuthorizationCodeGrantException.class, loginError("unauthorized_client", "mfa").getClass());
        assertEquals(TokenRequestError.class, loginError("invalid_client", null).getClass());
    }

    @Test
    public void authorizationUrlCarriesThePkceChallengeAndTheState() {
        // The arguments are the redirect URI, the PKCE challenge, the state and the login hint.
        Uri url = authenticator(server.url() + "token").createAuthorizationUrl("app.redirect://grant", "ch1", "s1", "user@mail.com");

        assertEquals("signin.invalid", url.getHost());
        assertEquals("code", url.getQueryParameter("response_type"));
        assertEquals("app", url.getQueryParameter("client_id"));
        assertEquals("app.redirect://grant", url.getQueryParameter("redirect_uri"));
        assertEquals("ch1", url.getQueryParameter("code_challenge"));
        // The challenge method is always S256, whatever challenge is passed.
        assertEquals("S256", url.getQueryParameter("code_challenge_method"));
        assertEquals("s1", url.getQueryParameter("state"));
        assertEquals("user@mail.com", url.getQueryParameter("login_hint"));
    }

    @Test
    public void blockedHttpSparesOnlyLoopback() throws Exception {
        LoginLogicConfig.setBlockHttp(true);
        // With HTTP blocked, the local loopback server is still reachable over plain HTTP.
        authenticator(server.url() + "token").getAccessToken("r0", "");
        try {
            // Plain HTTP to any other host throws UnknownServiceException.
            authenticator("http://signin.invalid/token").getAccessToken("r0", "");
            fail();
        } catch (UnknownServiceException expected) {
        }
    }

    @Test
    public void shippedSettingsPointEveryBrandAtThisMachine() {
        // Reads the bundled oauth2_clients settings. Every brand except UNKNOWN must have both its
        // token endpoint and its context endpoint on loopback HTTP.
        String json = RuntimeEnvironment.getApplication().getString(R.string.oauth2_clients);
        for (Brand brand : Brand.values()) {
            if (brand != Brand.UNKNOWN) {
                OAuth2ClientFactory factory = new JsonOAuth2ClientFactoryFactory(() -> json).oAuth2ClientFactory(brand.getBrandName());
                assertTrue(factory.tokenEndpoint(), factory.tokenEndpoint().startsWith("http://127.0.0.1:"));
                assertTrue(factory.contextEndpoint(), factory.contextEndpoint().startsWith("http://127.0.0.1:"));
            }
        }
    }
}
