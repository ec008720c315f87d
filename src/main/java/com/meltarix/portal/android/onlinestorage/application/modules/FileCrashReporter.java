/*
 * Adapts the module integrator's CrashReporter to the host's CrashTrackingManager. Handled crashes
 * and breadcrumbs are forwarded unchanged and synchronously, so the module's reports land in the
 * same crash tracking as the host's own.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.CrashReporter;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;

/**
 * The file module's crash reports, handed to the host's crash tracking.
 */
public class FileCrashReporter implements CrashReporter {

    private final Context context;
    private final CrashTrackingManager crashTrackingManager;

    /**
     * Package-private: only code in this package can create the reporter.
     */
    FileCrashReporter(Context context, CrashTrackingManager crashTrackingManager) {
        this.context = context;
        this.crashTrackingManager = crashTrackingManager;
    }

    @Override
    public void submitHandledCrash(Throwable throwable, String description) {
        // The throwable and the description pass through as given, with nothing added or filtered.
        crashTrackingManager.submitHandledCrash(throwable, description);
    }

    @Override
    public void addBreadcrumb(GenericBreadcrumb breadcrumb) {
        crashTrackingManager.addBreadcrumb(breadcrumb);
    }
}
