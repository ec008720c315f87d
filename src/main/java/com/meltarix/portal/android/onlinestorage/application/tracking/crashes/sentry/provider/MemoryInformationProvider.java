/*
 * Reads the system memory state from the ActivityManager each time a crash event is built and
 * returns it as string pairs for the event extras.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider;

import android.app.ActivityManager;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Free and total RAM of the device and whether it is low on memory.
 */
public class MemoryInformationProvider {

    private final Context context;

    public MemoryInformationProvider(Context context) {
        this.context = context;
    }

    public Map<String, String> getInformation() {
        Map<String, String> information = new LinkedHashMap<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity service the map stays empty, and the event carries no memory keys.
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Byte counts are written as decimal strings, for example 2147483648 for 2 GiB.
            // memory_low carries the system's own low-memory flag.
            information.put("memory_free_bytes", String.valueOf(memoryInfo.availMem));
            information.put("memory_total_bytes", String.valueOf(memoryInfo.totalMem));
            information.put("memory_low", String.valueOf(memoryInfo.lowMemory));
        }
        return information;
    }
}
