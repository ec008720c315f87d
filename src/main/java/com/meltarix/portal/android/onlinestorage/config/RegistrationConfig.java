/*
 * Gives read-only access to the stored registration URL. It reads the preferences on every call,
 * so a newly applied document shows up at once.
 */
package com.meltarix.portal.android.onlinestorage.config;

import androidx.annotation.Nullable;

/**
 * The registration settings from the last app settings document.
 */
public class RegistrationConfig {

    private final AppSettingsPreferences appSettingsPreferences;

    public RegistrationConfig(AppSettingsPreferences appSettingsPreferences) {
        this.appSettingsPreferences = appSettingsPreferences;
    }

    /**
     * Null until a document with a registration page has been applied.
     */
    @Nullable
    public String getRegistrationUrl() {
        return appSettingsPreferences.getRegistrationUrl();
    }
}
