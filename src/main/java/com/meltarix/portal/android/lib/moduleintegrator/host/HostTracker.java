/*
 * Implemented by the host; modules pass a HostTrackerSection to name the pixel sections the event
 * goes to.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;

/**
 * Sends a tracking event of a section, with an optional label, through the host's trackers.
 */
public interface HostTracker {

    void callTracker(HostTrackerSection section, String label);
}
