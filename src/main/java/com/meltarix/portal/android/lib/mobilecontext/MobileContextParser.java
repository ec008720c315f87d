/*
 * Turns a mobile context JSON string either into a MobileContext object or into a map of at-scopes
 * wrapped in a ScopeResolver. Both paths share one static ObjectMapper, and both log parse errors
 * and swallow them instead of throwing.
 */
package com.meltarix.portal.android.lib.mobilecontext;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class MobileContextParser {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public MobileContextParser() {
        // This changes the shared static mapper, so creating any instance turns off failing on
        // unknown properties for every later parse. JSON fields that the model lacks are then
        // skipped.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public MobileContext parse(String mcJson) {
        try {
            return OBJECT_MAPPER.readValue(mcJson, MobileContext.class);
        } catch (IOException e) {
            Timber.d(e, "Parsing of MobileMailContext failed");
            // Callers get null, not an exception, for malformed input.
            return null;
        }
    }

    Map<String, String> parseScopeMap(String mcJson) {
        Map<String, String> scopeMap = new HashMap<String, String>();
        try {
            TypeReference<Map<String, String>> mapTypeReference = new TypeReference<Map<String, String>>() {
            };
            ObjectNode mobileContextNode = OBJECT_MAPPER.readValue(mcJson, ObjectNode.class);
            JsonNode scopeMapJsonNode = mobileContextNode.get("at-scopes");
            // Without an at-scopes key, or when parsing throws, the empty map created above is
            // returned.
            if (scopeMapJsonNode != null) {
                scopeMap = OBJECT_MAPPER.readValue(scopeMapJsonNode.toString(), mapTypeReference);
            }
        } catch (IOException e) {
            Timber.d(e, "Parsing of at-scopes failed");
        }
        return scopeMap;
    }

    public ScopeResolver parseScopes(String mcJson) {
        return new ScopeResolver(parseScopeMap(mcJson));
    }
}
