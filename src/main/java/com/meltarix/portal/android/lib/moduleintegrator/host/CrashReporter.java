package com.meltarix.portal.android.lib.moduleintegrator.host;

/**
 * Reports errors that were caught, with a description of where they happened.
 */
public interface CrashReporter {

    void submitHandledCrash(Throwable throwable, String description);
}
