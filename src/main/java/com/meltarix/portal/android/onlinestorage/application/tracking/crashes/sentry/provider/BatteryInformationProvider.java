/*
 * Reads the battery state for the crash event extras without keeping a receiver. Registering a
 * null receiver just returns the last sticky battery broadcast.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Battery level in percent and whether the device is charging, from the sticky battery broadcast.
 */
public class BatteryInformationProvider {

    private final Context context;

    public BatteryInformationProvider(Context context) {
        this.context = context;
    }

    public Map<String, String> getInformation() {
        Map<String, String> information = new LinkedHashMap<>();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no sticky broadcast the map stays empty, and the event gets no battery keys.
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Integer division turns the level into a percentage; for example, level 45 on scale
            // 50 gives 90. A missing or zero scale gives unknown instead of dividing by zero.
            information.put("battery_level", scale > 0 ? String.valueOf(level * 100 / scale) : "unknown");
            information.put("battery_charging", String.valueOf(status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL));
        }
        return information;
    }
}
