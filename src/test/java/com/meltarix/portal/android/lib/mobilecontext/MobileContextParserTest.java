/*
 * Checks MobileContextParser: parse gives null for malformed JSON, parseScopes resolves names
 * under "at-scopes" and gives null when that object is absent, and parseScopeMap returns an empty
 * map for broken input.
 */
package com.meltarix.portal.android.lib.mobilecontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MobileContextParserTest {

    private static final String CONTEXT =
            "{\"version\":3,\"at-scopes\":{\"mailbox\":\"scope-mail\",\"cloud\":\"scope-cloud\"}}";

    @Test
    public void parsesContextAndItsScopes() {
        MobileContextParser parser = new MobileContextParser();

        assertNotNull(parser.parse(CONTEXT));
        assertNull(parser.parse("{not json"));
        assertEquals("scope-cloud", parser.parseScopes(CONTEXT).resolve("cloud"));
        assertNull(parser.parseScopes("{\"version\":3}").resolve("cloud"));
        assertEquals(0, parser.parseScopeMap("[broken").size());
    }
}
