/*
 * Tests the Cocos context builders through their error messages and their Jackson output.
 * complete() fills every field a build needs, so each case changes just one field. app() and the
 * serialisation test round-trip a built context through ObjectMapper into plain maps and then read
 * client.app, client.device and client.accounts.
 */
package com.meltarix.portal.android.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.android.cocos.model.context.AccountBuilder;
import com.meltarix.portal.android.cocos.model.context.CocosContext;
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder;
import com.meltarix.portal.android.cocos.model.context.types.AccountBrand;
import com.meltarix.portal.android.cocos.model.context.types.AppBrand;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class CocosContextBuilderTest {

    /**
     * Builds successfully in the other tests, so any failure seen here comes only from the one
     * field a case changes.
     */
    private static CocosContextBuilder complete() {
        return new CocosContextBuilder()
                .setAppName("storage").setVersionName("6.3.0").setVersionCode(1)
                .setAppBrand(AppBrand.MAILCOM).setLanguage("en-US")
                .setDeviceType("Phone").setOsVersion(35).setManufacturer("m").setModel("x");
    }

    /**
     * Checks both the exception type and the exact message, so a build that fails on another field
     * first does not pass.
     */
    private static void assertRejected(String message, org.junit.function.ThrowingRunnable build) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, build).getMessage());
    }

    @Test
    public void builderRejectsMissingBlankAndZeroFields() {
        // A blank " " counts as missing, and version code 0 and os version -1 both fail the
        // larger-than-0 rule.
        assertRejected("AppName must be set", complete().setAppName(" ")::build);
        assertRejected("VersionCode must be set and larger than 0", complete().setVersionCode(0)::build);
        assertRejected("Language must be set", complete().setLanguage("")::build);
        assertRejected("osVersion must be set and larger than 0", complete().setOsVersion(-1)::build);
        // On an empty builder, AppName is the first failure reported.
        assertRejected("AppName must be set", new CocosContextBuilder()::build);
        // AccountBuilder has rules of its own: the hashed id is needed even when isPaymail is set,
        // and isPaymail is needed even when id and brand are set.
        assertRejected("HashedAccountId needs to be set", new AccountBuilder().setIsPaymail(true)::build);
        assertRejected("isPaymail needs to be set",
                new AccountBuilder().setHashedAccountId("h").setBrand(AccountBrand.EUE)::build);
    }

    private static Map<?, ?> app(CocosContextBuilder builder) throws Exception {
        Map<?, ?> json = new ObjectMapper().readValue(new ObjectMapper().writeValueAsString(builder.build()), Map.class);
        return (Map<?, ?>) ((Map<?, ?>) json.get("client")).get("app");
    }

    @Test
    public void versionNameNumberRule() throws Exception {
        // The expected values fit major×100000 + minor×1000 + patch×10. For 1.2.3-beta that is
        // 100000 + 2000 + 30 = 102030, with the suffix ignored; a missing patch counts as 0.
        assertEquals(102030, app(complete().setVersionName("1.2.3-beta")).get("appVersionNameInt"));
        assertEquals(102000, app(complete().setVersionName("1.2")).get("appVersionNameInt"));
        // Four parts, or text that is not a number, give -1 instead of failing the build.
        assertEquals(-1, app(complete().setVersionName("1.2.3.4")).get("appVersionNameInt"));
        assertEquals(-1, app(complete().setVersionName("one")).get("appVersionNameInt"));
    }

    @Test
    public void contextSerialisesClientDeviceAppAndAccounts() throws Exception {
        CocosContext context = complete().setCountry("US")
                .addAccount(new AccountBuilder().setHashedAccountId("h").setBrand(AccountBrand.GMXCOM)
                        .setIsPaymail(false).putProperty("k", "v").build())
                .build();
        Map<?, ?> json = new ObjectMapper().readValue(new ObjectMapper().writeValueAsString(context), Map.class);
        Map<?, ?> client = (Map<?, ?>) json.get("client");
        Map<?, ?> device = (Map<?, ?>) client.get("device");
        Map<?, ?> account = (Map<?, ?>) ((List<?>) client.get("accounts")).get(0);
        assertEquals("Phone", device.get("deviceType"));
        assertEquals(35, device.get("osVersion"));
        // Enum values are written under their constant names.
        assertEquals("MAILCOM", ((Map<?, ?>) client.get("app")).get("appBrand"));
        assertEquals("US", ((Map<?, ?>) client.get("app")).get("country"));
        assertEquals("GMXCOM", account.get("brand"));
        assertEquals("v", ((Map<?, ?>) account.get("properties")).get("k"));
    }
}
