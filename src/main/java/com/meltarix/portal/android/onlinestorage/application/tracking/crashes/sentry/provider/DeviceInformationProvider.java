/*
 * Reports fixed build values of the device as string pairs and needs no context, since everything
 * comes from the static Build fields.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manufacturer, model and Android version of the device.
 */
public class DeviceInformationProvider {

    public Map<String, String> getInformation() {
        Map<String, String> information = new LinkedHashMap<>();
        information.put("device_manufacturer", Build.MANUFACTURER);
        information.put("device_model", Build.MODEL);
        information.put("os_version", Build.VERSION.RELEASE);
        // The API level is an int, so it is turned into a string like the other values.
        information.put("os_api_level", String.valueOf(Build.VERSION.SDK_INT));
        return information;
    }
}
