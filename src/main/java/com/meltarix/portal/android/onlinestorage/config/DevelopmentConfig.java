/*
 * Answers whether development mode is on by combining the build type with the developer
 * preference, which is read again on each call.
 */
package com.meltarix.portal.android.onlinestorage.config;

import com.meltarix.portal.android.onlinestorage.BuildConfig;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;

import javax.inject.Inject;

/**
 * Whether the app runs in development mode, which turns on the debug tools (for example the log
 * drawer): in a debug build, or when the developer options switch it on.
 */
public class DevelopmentConfig {

    private final DeveloperPreferences developerPreferences;

    @Inject
    public DevelopmentConfig(DeveloperPreferences developerPreferences) {
        this.developerPreferences = developerPreferences;
    }

    public boolean isDevelopmentModeOn() {
        // A debug build always answers true. The preference only matters in other builds, because
        // || stops at the first true.
        return BuildConfig.DEBUG || developerPreferences.isDevelopmentModeOn();
    }
}
