/*
 * Reports the app's identity. The package name is read from the Context at run time, while both
 * version values are build-time constants from BuildConfig.
 */
package com.meltarix.portal.android.onlinestorage.utils.deviceinfo;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.BuildConfig;

/**
 * Name and version of the installed app.
 */
public class PackageInformation {

    private final Context context;

    public PackageInformation(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
