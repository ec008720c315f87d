/*
 * Measures the free and total bytes of the app's internal files directory and, when one is
 * available, its external files directory. Each pair is named after the storage it describes.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Free and total bytes of the internal storage and, when mounted, the external storage.
 */
public class StorageInformationProvider {

    private final Context context;

    public StorageInformationProvider(Context context) {
        this.context = context;
    }

    public Map<String, String> getInformation() {
        Map<String, String> information = new LinkedHashMap<>();
        putStorage(information, "internal", context.getFilesDir());
        File externalDirectory = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when no external storage is available, and then the
        // external keys are left out.
        if (externalDirectory != null) {
            putStorage(information, "external", externalDirectory);
        }
        return information;
    }

    private void putStorage(Map<String, String> information, String name, File directory) {
        StatFs statFs = new StatFs(directory.getPath());
        // The keys become storage_internal_free_bytes and storage_internal_total_bytes, or the
        // same with external. Free counts the bytes available to apps.
        information.put("storage_" + name + "_free_bytes", String.valueOf(statFs.getAvailableBytes()));
        information.put("storage_" + name + "_total_bytes", String.valueOf(statFs.getTotalBytes()));
    }
}
