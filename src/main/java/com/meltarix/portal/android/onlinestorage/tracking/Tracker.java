/*
 * Forwards module events to the host. Both callTracker overloads end at the host tracker taken
 * from HostApi, passing along the TrackerSection and an optional label.
 */
package com.meltarix.portal.android.onlinestorage.tracking;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;

/**
 * The module's tracking entry: every event goes to the host's tracker, which sends it.
 */
public class Tracker {

    private final HostApi hostApi;

    public Tracker(HostApi hostApi) {
        this.hostApi = hostApi;
    }

    public void callTracker(TrackerSection section) {
        callTracker(section, null);
    }

    /**
     * @param label extra parameters of the event (for example "campaign=..."), or null
     */
    public void callTracker(TrackerSection section, @Nullable String label) {
        // The host tracker is fetched anew on every call rather than kept in a field.
        hostApi.getHostTracker().callTracker(section, label);
    }
}
