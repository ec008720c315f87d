/*
 * Looks scope values up in a map it holds by reference, so later changes to that map show up here;
 * an unknown scope gives null.
 */
package com.meltarix.portal.android.lib.mobilecontext;

import java.util.Map;

/**
 * Resolves a scope name to its value from the "at-scopes" of a mobile context.
 */
public class ScopeResolver {

    private final Map<String, String> scopes;

    public ScopeResolver(Map<String, String> scopes) {
        this.scopes = scopes;
    }

    public String resolve(String scope) {
        return scopes.get(scope);
    }
}
