/*
 * Keeps the crash tracking opt-in and the last fatal crash time in a private shared preferences
 * file. Both values survive restarts, so the next launch can read what the crashed process wrote.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's opt-in to crash tracking (off until given) and the time of the last fatal crash.
 */
public class CrashTrackingPreferences {

    private static final String PREFERENCES_NAME = "crash_tracking_preferences";
    private static final String KEY_TRACKING_CRASHES = "tracking_crashes";
    private static final String KEY_CRASH_TIME = "crash_time";

    private final SharedPreferences preferences;

    public CrashTrackingPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean trackingCrashes() {
        return preferences.getBoolean(KEY_TRACKING_CRASHES, false);
    }

    /**
     * Milliseconds since the epoch; 0 if the app never crashed.
     */
    public long getCrashTime() {
        return preferences.getLong(KEY_CRASH_TIME, 0);
    }

    /**
     * Written synchronously: a fatal crash ends the process right after.
     */
    public void setCrashTime(long crashTime) {
        // commit() blocks until the value is on disk. apply() would return before the write and
        // could lose the time when the process dies.
        preferences.edit().putLong(KEY_CRASH_TIME, crashTime).commit();
    }
}
