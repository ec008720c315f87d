/*
 * Reads the current display metrics and configuration on every call, so the values follow
 * rotations made after the provider was created.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Screen resolution, density and orientation.
 */
public class ScreenInformationProvider {

    private final Context context;

    public ScreenInformationProvider(Context context) {
        this.context = context;
    }

    public Map<String, String> getInformation() {
        Map<String, String> information = new LinkedHashMap<>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, for example 1080x2340; the two numbers swap when the device rotates.
        information.put("screen_resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        information.put("screen_density_dpi", String.valueOf(metrics.densityDpi));
        int orientation = context.getResources().getConfiguration().orientation;
        // Any orientation other than landscape, including undefined, is reported as portrait.
        information.put("screen_orientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
        return information;
    }
}
