/*
 * Reports the app's package name and its installed version as string pairs for the crash event
 * extras.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Package name and version of the app.
 */
public class ApplicationInformationProvider {

    private final Context context;

    public ApplicationInformationProvider(Context context) {
        this.context = context;
    }

    public Map<String, String> getInformation() {
        Map<String, String> information = new LinkedHashMap<>();
        PackageManager packageManager = context.getPackageManager();
        // The package name comes from the context alone, so it is present even when the lookup
        // below fails.
        information.put("app_package", context.getPackageName());
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            information.put("app_version_name", packageInfo.versionName);
            information.put("app_version_code", String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            information.put("app_version_name", "unknown");
        }
        return information;
    }
}
