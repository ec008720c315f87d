/*
 * Contract for a tracking destination. submitPixel receives a context, the event's section, and a
 * track id that may be null.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;

/**
 * One destination of a tracking event. Called on the tracker's background thread.
 */
public interface TrackerEndpoint {

    void submitPixel(Context context, HostTrackerSection trackerSection, String trackId);
}
