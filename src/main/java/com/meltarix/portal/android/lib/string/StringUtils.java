/*
 * Null-tolerant helpers: isEmpty treats null like "", and areEqual counts two nulls as equal but
 * null and "" as different.
 */
package com.meltarix.portal.android.lib.string;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
