/*
 * Stores settings that last across sessions in a private preferences file named AppSettings: the
 * installation id and the registration page URL taken from the app settings document.
 */
package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The app-wide settings kept on the device: the installation id and the values of the last app
 * settings document (see {@link com.meltarix.portal.android.onlinestorage.config.cocos.ApplyAppSettingsCommand}).
 * The file is not one the data cleaner wipes, so the installation id outlives a logout.
 */
public class AppSettingsPreferences {

    private static final String PREFERENCES_NAME = "AppSettings";
    private static final String KEY_INSTALLATION_ID = "installation_id";
    private static final String KEY_REGISTRATION_URL = "registration_url";

    private final SharedPreferences preferences;

    public AppSettingsPreferences(Context context, PreferencesToRxJavaConverter preferencesToRxJavaConverter) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getInstallationId() {
        // Null until setInstallationId has stored a value.
        return preferences.getString(KEY_INSTALLATION_ID, null);
    }

    /**
     * Written synchronously, so two objects reading right after see the same id.
     */
    public void setInstallationId(String installationId) {
        preferences.edit().putString(KEY_INSTALLATION_ID, installationId).commit();
    }

    @Nullable
    public String getRegistrationUrl() {
        // Null when no URL was stored or when a null URL was stored.
        return preferences.getString(KEY_REGISTRATION_URL, null);
    }

    public void setRegistrationUrl(@Nullable String registrationUrl) {
        // apply() writes to disk in the background, but it updates the in-memory copy first, so
        // getRegistrationUrl sees the new value at once. A null URL removes the key.
        preferences.edit().putString(KEY_REGISTRATION_URL, registrationUrl).apply();
    }
}
