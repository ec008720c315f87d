/*
 * Reads the crash server string resource once, when the object is constructed, and derives the
 * tracking type from it, so both getters stay consistent for the object's life.
 */
package com.meltarix.portal.android.onlinestorage.config;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.R;

/**
 * Where crashes are reported: the Sentry DSN from the app's settings (R.string.crash_tracker_server_url).
 * Without a DSN crashes are not reported.
 */
public class CrashTrackingConfig {

    private final String crashTrackerServerUrl;

    public CrashTrackingConfig(Context context) {
        crashTrackerServerUrl = context.getString(R.string.crash_tracker_server_url);
    }

    public CrashTrackingType getCrashTrackingType() {
        // Any non-empty value, whatever its form, selects SENTRY.
        return crashTrackerServerUrl.isEmpty() ? CrashTrackingType.NONE : CrashTrackingType.SENTRY;
    }

    public String getCrashTrackerServerUrl() {
        return crashTrackerServerUrl;
    }
}
