/*
 * Satisfies HostTracker with a no-op, so every event handed to it, whatever its section or sku,
 * goes nowhere.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostTracker;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;

/**
 * Tracker of brands without tracking: drops every event.
 */
public class EmptyHostTracker implements HostTracker {

    @Override
    public void callTracker(HostTrackerSection trackerSection, String sku) {
    }
}
