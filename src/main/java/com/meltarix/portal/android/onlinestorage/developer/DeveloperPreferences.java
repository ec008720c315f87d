/*
 * Reads and writes three boolean developer switches in the app's default SharedPreferences, each
 * under its own key and false when never set. Writes use apply, which updates the in-memory
 * preferences at once and reaches disk asynchronously, so a read right after a set already sees
 * the new value.
 */
package com.meltarix.portal.android.onlinestorage.developer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The switches of the developer options, kept in the default preferences.
 */
public class DeveloperPreferences {

    /**
     * These keys live in the app-wide default preferences file, so they must not clash with any
     * other key stored there.
     */
    private static final String KEY_DEVELOPMENT_MODE = "developer_development_mode";
    private static final String KEY_STRICT_MODE = "developer_strict_mode";
    private static final String KEY_TRACKING_TOAST = "developer_tracking_toasts";

    private final SharedPreferences preferences;

    public DeveloperPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Turns the debug tools on in a release build (see DevelopmentConfig).
     */
    public boolean isDevelopmentModeOn() {
        return preferences.getBoolean(KEY_DEVELOPMENT_MODE, false);
    }

    public void setDevelopmentModeOn(boolean on) {
        preferences.edit().putBoolean(KEY_DEVELOPMENT_MODE, on).apply();
    }

    public boolean isStrictModeOn() {
        return preferences.getBoolean(KEY_STRICT_MODE, false);
    }

    public void setStrictModeOn(boolean on) {
        preferences.edit().putBoolean(KEY_STRICT_MODE, on).apply();
    }

    /**
     * Each tracked event is also shown as a toast.
     */
    public boolean isTrackingToastOn() {
        return preferences.getBoolean(KEY_TRACKING_TOAST, false);
    }

    public void setTrackingToastOn(boolean on) {
        preferences.edit().putBoolean(KEY_TRACKING_TOAST, on).apply();
    }
}
