/*
 * StrictMode follows whatever DevelopmentConfig reports for development mode, so turning
 * development mode off makes shouldEnableStrictMode return false.
 */
package com.meltarix.portal.android.onlinestorage.application.developer;

import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;

import javax.inject.Inject;

/**
 * Settings for developer tools.
 */
public class DeveloperOptions {

    private final DevelopmentConfig developmentConfig;

    @Inject
    public DeveloperOptions(DevelopmentConfig developmentConfig) {
        this.developmentConfig = developmentConfig;
    }

    /**
     * StrictMode is meant for development mode only.
     */
    public boolean shouldEnableStrictMode() {
        return developmentConfig.isDevelopmentModeOn();
    }
}
