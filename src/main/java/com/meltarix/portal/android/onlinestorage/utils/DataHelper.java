/*
 * A static-only holder with a private constructor; its one method empties Glide's memory cache.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import com.bumptech.glide.Glide;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

/**
 * Data the module keeps in memory.
 */
public final class DataHelper {

    private DataHelper() {
    }

    /**
     * Drops the images held in memory. Main thread only; before the module starts there is nothing
     * to drop.
     */
    public static void onLowMemory() {
        // Skipped until ComponentProvider is ready, because the Context comes from its application
        // component.
        if (ComponentProvider.isReady()) {
            Glide.get(ComponentProvider.getApplicationComponent().getContext()).clearMemory();
        }
    }
}
