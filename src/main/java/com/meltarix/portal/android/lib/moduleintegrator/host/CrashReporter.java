/*
 * Implemented by the host; modules add breadcrumbs as steps happen, and those accompany later
 * reports of handled errors.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;

/**
 * Reports errors that were caught, with a description of where they happened.
 */
public interface CrashReporter {

    void submitHandledCrash(Throwable throwable, String description);

    void addBreadcrumb(GenericBreadcrumb breadcrumb);
}
