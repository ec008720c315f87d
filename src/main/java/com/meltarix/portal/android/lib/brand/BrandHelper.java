/*
 * Picks the Brand constant whose brand name equals the last dot-separated segment of the
 * application's package name, and falls back to UNKNOWN.
 */
package com.meltarix.portal.android.lib.brand;

import android.app.Application;

/**
 * Finds the brand of the running app.
 */
public final class BrandHelper {

    private BrandHelper() {
    }

    /**
     * The brand whose name ends the app's package name (one app per brand, e.g. "….mailcom"),
     * else UNKNOWN.
     */
    public static Brand detectBrand(Application application) {
        String packageName = application.getPackageName();
        // With no dot, lastIndexOf gives -1, so the whole name is compared; "a.b.app" gives "app".
        String suffix = packageName.substring(packageName.lastIndexOf('.') + 1);
        for (Brand brand : Brand.values()) {
            if (brand.getBrandName().equals(suffix)) {
                return brand;
            }
        }
        return Brand.UNKNOWN;
    }
}
