/*
 * Supplies one identifier per installation. getId reads the id from AppSettingsPreferences and
 * creates and saves a random UUID only when none is stored; getIdAs32Characters reformats that
 * same value.
 */
package com.meltarix.portal.android.onlinestorage.monitoring;

import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;

import java.util.UUID;

/**
 * The id of this installation: a random UUID made on first use and kept in the app settings.
 */
public class Installation {

    private final AppSettingsPreferences appSettingsPreferences;

    public Installation(AppSettingsPreferences appSettingsPreferences) {
        this.appSettingsPreferences = appSettingsPreferences;
    }

    /**
     * Synchronized so that two threads on first use cannot each create and store a different UUID
     * through this instance.
     */
    public synchronized String getId() {
        String id = appSettingsPreferences.getInstallationId();
        if (id == null) {
            id = UUID.randomUUID().toString();
            appSettingsPreferences.setInstallationId(id);
        }
        return id;
    }

    /**
     * The id without its dashes: 32 hex digits.
     */
    public String getIdAs32Characters() {
        // A 36-character UUID minus its four dashes leaves 32 characters.
        return getId().replace("-", "");
    }
}
