/*
 * Passed to HostTracker.callTracker to name where a single event is counted.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

/**
 * A tracked event: its section in the Brain pixel, and in the Trop pixel when it has one there.
 */
public interface HostTrackerSection {

    String getBrainPixelSection();

    /**
     * Null for sections that send no Trop pixel.
     */
    String getTropPixelSection();
}
