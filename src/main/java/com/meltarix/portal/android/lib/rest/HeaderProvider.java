/*
 * Builds the X-UI-APP header value from the package manager on each call; nothing is cached, so
 * the value follows the installed version.
 */
package com.meltarix.portal.android.lib.rest;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Headers that tell the maker's servers which app calls them.
 */
public class HeaderProvider {

    private final Context context;

    public HeaderProvider(Context context) {
        this.context = context;
    }

    /**
     * The X-UI-APP header: the app's package name and version, e.g. "….mailcom/6.3.0".
     */
    public String getXuiAppHeader() {
        String packageName = context.getPackageName();
        try {
            // Flags 0 fetch only the basic package info, which already includes versionName.
            return packageName + "/" + context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
