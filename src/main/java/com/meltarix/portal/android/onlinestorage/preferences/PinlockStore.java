/*
 * Keeps the pin lock settings in one private SharedPreferences file under three keys. The PIN and
 * the lock flag are stored separately and isLocked combines them, so the PIN decides whether the
 * flag has any effect. clear wipes all the keys at once.
 */
package com.meltarix.portal.android.onlinestorage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import javax.inject.Inject;

/**
 * The pin lock settings: the PIN, whether the app is locked, and whether biometrics may unlock it.
 * With no PIN set the app never locks.
 */
public class PinlockStore {

    private static final String PREFERENCES_NAME = "PinlockStore";
    private static final String KEY_PIN = "pin";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_BIOMETRIC = "biometric_enabled";

    private final SharedPreferences preferences;

    @Inject
    public PinlockStore(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getPin() {
        return preferences.getString(KEY_PIN, null);
    }

    public boolean isPinSet() {
        return getPin() != null;
    }

    /**
     * A new PIN locks nothing by itself; the app locks at its next {@link #setLocked()}.
     */
    public void setPin(@Nullable String pin) {
        // Writing null removes the key, so setPin(null) makes isPinSet false.
        preferences.edit().putString(KEY_PIN, pin).apply();
    }

    /**
     * True only while a PIN is set and the app has not been unlocked since it was locked.
     */
    public boolean isLocked() {
        // Example: after setLocked and then setPin(null), the stored flag stays true but this
        // returns false; setting a PIN again restores the lock.
        return isPinSet() && preferences.getBoolean(KEY_LOCKED, false);
    }

    public void setLocked() {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        preferences.edit().putBoolean(KEY_LOCKED, true).apply();
    }

    public void setUnlocked() {
        preferences.edit().putBoolean(KEY_LOCKED, false).apply();
    }

    public boolean isBiometricEnabled() {
        return preferences.getBoolean(KEY_BIOMETRIC, false);
    }

    public void setBiometricEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_BIOMETRIC, enabled).apply();
    }

    /**
     * Removes the PIN and every setting, synchronously.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }
}
