/*
 * Static front for crash reporting, so callers anywhere can submit handled crashes and breadcrumbs
 * without holding a reporter. Each call reads the volatile field once. If a reporter has been set,
 * it receives the report; otherwise the report goes to Timber. setCrashReporter may be called
 * again or with null, and null returns calls to log-only behaviour.
 */
package com.meltarix.portal.android.onlinestorage.crashtracking;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.host.CrashReporter;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;

import timber.log.Timber;

/**
 * Reports handled crashes and breadcrumbs to the host's crash reporter. The file module hands the
 * reporter over when it starts (see FileModule.onCreate); before that, and when called from code
 * that starts earlier, reports are only logged.
 */
public final class CrashInfo {

    /**
     * Volatile, so a reporter set on one thread is seen by calls on any other.
     */
    @Nullable
    private static volatile CrashReporter crashReporter;

    private CrashInfo() {
    }

    public static void setCrashReporter(@Nullable CrashReporter reporter) {
        crashReporter = reporter;
    }

    public static void submitHandledCrash(Throwable throwable) {
        // Same as passing an empty description.
        submitHandledCrash(throwable, "");
    }

    public static void submitHandledCrash(Throwable throwable, String description) {
        // Copied to a local so that a concurrent setCrashReporter(null) between the check and the
        // call cannot cause a NullPointerException.
        CrashReporter reporter = crashReporter;
        if (reporter != null) {
            reporter.submitHandledCrash(throwable, description);
        } else {
            Timber.e(throwable, "Handled crash before crash reporting started: %s", description);
        }
    }

    public static void addBreadcrumb(GenericBreadcrumb breadcrumb) {
        // Same single read as in submitHandledCrash.
        CrashReporter reporter = crashReporter;
        if (reporter != null) {
            reporter.addBreadcrumb(breadcrumb);
        } else {
            Timber.i("Breadcrumb before crash reporting started: %s", breadcrumb.getMessage());
        }
    }
}
