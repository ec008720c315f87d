/*
 * An injectable, stateless wrapper around a single AppCompatDelegate call.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import androidx.appcompat.app.AppCompatDelegate;

import javax.inject.Inject;

/**
 * Sets the app's day or night theme.
 */
public class DayAndNightModeHelper {

    @Inject
    public DayAndNightModeHelper() {
    }

    /**
     * The app follows the system's dark theme setting.
     */
    public void applyDayNightMode() {
        // The mode is process-wide: every AppCompat activity uses it, and started activities are
        // recreated when it changes.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
