/*
 * Null-object backend: every call returns at once and reports nothing, so callers can use a
 * CrashTracker without checking whether tracking is enabled.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;

/**
 * Used while crash tracking is off: reports nothing.
 */
public class EmptyCrashTracker implements CrashTracker {

    @Override
    public void submitHandledCrash(Throwable ex, String description) {
    }

    @Override
    public void addBreadcrumb(GenericBreadcrumb breadcrumb) {
    }

    @Override
    public void register() {
    }

    @Override
    public void deregister() {
    }

    @Override
    public String getUserId() {
        // Null, the value the interface gives when there is no id.
        return null;
    }
}
