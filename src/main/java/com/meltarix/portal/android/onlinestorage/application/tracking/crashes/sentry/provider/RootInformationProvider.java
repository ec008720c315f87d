/*
 * Reports a single rooted flag as true or false. The check runs again for every event.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider;

import android.os.Build;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Whether the device looks rooted: a test-keys build or an su binary in a usual place.
 */
public class RootInformationProvider {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public Map<String, String> getInformation() {
        return Collections.singletonMap("rooted", String.valueOf(isRooted()));
    }

    private boolean isRooted() {
        // The tag check goes first because it needs no file access. TAGS is checked for null
        // before it is used.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Returns at the first listed path that exists.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
