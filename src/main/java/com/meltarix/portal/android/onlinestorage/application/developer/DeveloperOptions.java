package com.meltarix.portal.android.onlinestorage.application.developer;

import com.meltarix.portal.android.onlinestorage.BuildConfig;

import javax.inject.Inject;

/**
 * Settings fixed by the build, for developer tools.
 */
public class DeveloperOptions {

    @Inject
    public DeveloperOptions() {
    }

    /**
     * StrictMode is meant for debug builds only.
     */
    public boolean shouldEnableStrictMode() {
        return BuildConfig.DEBUG;
    }
}
