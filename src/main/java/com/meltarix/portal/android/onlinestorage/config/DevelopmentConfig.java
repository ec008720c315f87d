package com.meltarix.portal.android.onlinestorage.config;

import com.meltarix.portal.android.onlinestorage.BuildConfig;

import javax.inject.Inject;

/**
 * Whether this is a development build, which turns on the debug tools (for example the log
 * drawer).
 */
public class DevelopmentConfig {

    @Inject
    public DevelopmentConfig() {
    }

    public boolean isDevelopmentModeOn() {
        return BuildConfig.DEBUG;
    }
}
