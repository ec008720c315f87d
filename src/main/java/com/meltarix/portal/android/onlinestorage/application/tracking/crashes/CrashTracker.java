/*
 * One contract for every crash reporting backend: callers send handled exceptions with a
 * description, breadcrumbs and user ids through it without knowing which backend is installed.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;

/**
 * A crash reporting backend. register() installs it; the other calls go to the installed backend.
 */
public interface CrashTracker {

    void submitHandledCrash(Throwable ex, String description);

    void addBreadcrumb(GenericBreadcrumb breadcrumb);

    void register();

    /**
     * Undoes register(); EmptyCrashTracker makes both calls no-ops.
     */
    void deregister();

    /**
     * The id crash reports are filed under, or null when there is none.
     */
    String getUserId();
}
