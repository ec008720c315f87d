package com.meltarix.portal.android.onlinestorage.config;

/**
 * Handed to {@link AppSettingsPreferences} by its callers. No caller observes a preference as a
 * stream yet, so it offers no conversion.
 */
public class PreferencesToRxJavaConverter {
}
