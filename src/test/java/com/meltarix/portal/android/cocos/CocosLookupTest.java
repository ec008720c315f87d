/*
 * Runs DefaultCocosRequestExecutor against a local CocosServer and checks both the callback
 * outcome and what the server recorded. lookUp builds a context and an anonymous
 * CocosConfiguration, runs one request, and stores the result in document or error. The assertions
 * read those fields right after lookUp returns, so they depend on the callback having run by then.
 * A new server for each test keeps server.requests limited to that test.
 */
package com.meltarix.portal.android.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType;
import com.meltarix.portal.android.cocos.model.context.AccountBuilder;
import com.meltarix.portal.android.cocos.model.context.CocosContext;
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder;
import com.meltarix.portal.android.cocos.model.context.types.AccountBrand;
import com.meltarix.portal.android.cocos.model.context.types.AppBrand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import okhttp3.OkHttpClient;
import stubs.CocosServer;
import stubs.StubServer;

public class CocosLookupTest {

    /**
     * Public fields let Jackson bind the response document without setters.
     */
    public static class Settings {
        public int minimumVersion;
        public String registrationUrl;
    }

    private CocosServer server;
    private Settings document;
    private CocosException error;

    @Before
    public void setUp() throws Exception {
        server = new CocosServer(0);
    }

    @After
    public void tearDown() {
        server.close();
    }

    static CocosContext context() {
        return new CocosContextBuilder()
                .setAppName("storage").setVersionName("6.3.0").setVersionCode(38125)
                .setAppBrand(AppBrand.MAILCOM).setLanguage("en-US").setCountry("US")
                .setDeviceType("Phone").setOsVersion(35).setManufacturer("robolectric").setModel("test")
                .addAccount(new AccountBuilder().setHashedAccountId("h1").setBrand(AccountBrand.MAILCOM)
                        .setIsPaymail(false).build())
                .build();
    }

    private void lookUp(String endpoint, String bundleId, boolean draft) {
        CocosContext context = context();
        CocosConfiguration configuration = new CocosConfiguration() {
            public String getCocosEndpointUrl() { return endpoint; }
            public String getCocosBundleId() { return bundleId; }
            public String getXUiAppHeader() { return "storageapp"; }
            public String getDefaultUserAgent() { return "Agent/1"; }
            public CocosContext getCocosContext() { return context; }
        };
        // TypeConstructor.constructType(Settings.class) tells the executor to bind the response to
        // Settings.
        new DefaultCocosRequestExecutor<Settings>(configuration, TypeConstructor.constructType(Settings.class),
                draft, new AppConfigurationType(), new OkHttpClient())
                .executeCocosRequest(new CocosCallback<Settings>() {
                    public void onSuccess(Settings settings) { document = settings; }
                    public void onError(CocosException e) { error = e; }
                });
    }

    @Test
    public void lookupReturnsTheStoredDocumentAndSendsHeadersAndContext() throws Exception {
        // Any trailing slash is stripped here but not in the draft test, and both tests expect the
        // same /app/<bundle>/lookUp path shape.
        lookUp(server.url().replaceAll("/$", ""), "test.bundle", false);

        assertNull(error);
        assertEquals(1, document.minimumVersion);
        StubServer.Request request = server.requests.get(0);
        assertEquals("/app/test.bundle/lookUp", request.uri);
        // Expected: the default user agent, followed by a bracketed part that holds the X-UI-APP
        // value and the version code 38125.
        assertEquals("Agent/1 [APPNME/storageapp;APPVS/38125;APPTNME/andall]", request.header("User-Agent"));
        assertEquals("storageapp", request.header("X-UI-APP"));
        Map<?, ?> body = new com.fasterxml.jackson.databind.ObjectMapper().readValue(request.body, Map.class);
        Map<?, ?> app = (Map<?, ?>) ((Map<?, ?>) body.get("client")).get("app");
        assertEquals(38125, app.get("appVersionCode"));
        // 6.3.0 gives 6×100000 + 3×1000 + 0 = 603000, and the one added account gives
        // numberOfAccounts 1.
        assertEquals(603000, app.get("appVersionNameInt"));
        assertEquals(1, app.get("numberOfAccounts"));
    }

    @Test
    public void draftLookupReachesTheDraftDocument() {
        lookUp(server.url(), "test.bundle", true);

        // The draft flag appends /draft, and the server answers with a different document, whose
        // minimumVersion is 2.
        assertEquals("/app/test.bundle/lookUp/draft", server.requests.get(0).uri);
        assertEquals(2, document.minimumVersion);
    }

    private void assertLookupFails(String endpoint, String bundleId, boolean draft, String message) {
        lookUp(endpoint, bundleId, draft);
        assertNull(document);
        // Passing the actual message as the assertion text shows it whenever it lacks the expected
        // part.
        assertTrue(error.getMessage(), error.getMessage().contains(message));
    }

    @Test
    public void failuresReachOnError() throws Exception {
        assertLookupFails(server.url(), "unknown.bundle", false, "HTTP status: 404");
        // Reset before each case so that a stale error from the previous lookup cannot satisfy the
        // next check. document stays null because no case succeeds.
        error = null;
        // The same bundle fails differently by path: the draft lookup reports the merge status,
        // while the published one reports an invalid response.
        assertLookupFails(server.url(), "test.nulldocument", true, "merge status not SUCCESS");
        error = null;
        assertLookupFails(server.url(), "test.nulldocument", false, "invalid response");
        error = null;
        assertLookupFails(server.url(), "test.malformed", false, "Request to cocos failed");
        String gone = server.url();
        // Once closed, the URL is unreachable, and the connection failure gives the same message
        // as the malformed body.
        server.close();
        error = null;
        assertLookupFails(gone, "test.bundle", false, "Request to cocos failed");
    }
}
