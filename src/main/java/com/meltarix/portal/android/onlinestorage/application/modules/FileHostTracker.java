/*
 * Sends each tracking event to three endpoints off the caller's thread. callTracker queues a task
 * on one executor shared by all instances; the task submits the pixel to the brain, toast and trop
 * endpoints in that order, then calls TrackerCommon.spawnWorkerThread. Because the executor has a
 * single thread, events are handled one at a time in the order they were queued.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostTracker;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;
import com.meltarix.portal.android.lib.tracking.TrackerCommon;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.BatchTrackingHelper;
import com.meltarix.portal.android.onlinestorage.application.tracking.BrainEndpoint;
import com.meltarix.portal.android.onlinestorage.application.tracking.ToastDisplayingEndpoint;
import com.meltarix.portal.android.onlinestorage.application.tracking.TrackerEndpoint;
import com.meltarix.portal.android.onlinestorage.application.tracking.TropEndpoint;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileHostTracker implements HostTracker {

    private final Context context;
    private final TrackerEndpoint brainEndpoint;
    private final TrackerEndpoint tropEndpoint;
    private final TrackerEndpoint toastDisplayingEndpoint;

    FileHostTracker(Context context) {
        this.context = context;
        brainEndpoint = new BrainEndpoint(context, new BatchTrackingHelper(context));
        // Reads the host component, so that component must be set up before a tracker is built.
        tropEndpoint = new TropEndpoint(HostComponentProvider.getHostComponent().getHostAccountManager(), new PackageInformation(context));
        toastDisplayingEndpoint = new ToastDisplayingEndpoint(ComponentProvider.getApplicationComponent().getDeveloperPreferences());
    }

    @Override
    public void callTracker(HostTrackerSection trackerSection, String sku) {
        callTrackerInBackground(trackerSection, sku);
    }

    /**
     * Runs on the caller's thread rather than the shared executor, and affects only the brain
     * endpoint.
     */
    public void forceSend() {
        ((BrainEndpoint) brainEndpoint).forceSend();
    }

    private void callTrackerInBackground(HostTrackerSection section, String sku) {
        // callTracker returns as soon as the task is queued; the Future from submit is not kept,
        // so an exception inside the task stays in it instead of reaching the caller.
        SingleThread.getExecutor().submit(() -> {
            brainEndpoint.submitPixel(context, section, sku);
            toastDisplayingEndpoint.submitPixel(context, section, sku);
            tropEndpoint.submitPixel(context, section, sku);
            // Runs only after all three endpoints have taken the pixel.
            TrackerCommon.spawnWorkerThread(context);
        });
    }

    private static class SingleThread {

        /**
         * Static, so every FileHostTracker shares this one executor and its single thread.
         */
        private static ExecutorService executor;

        /**
         * Synchronized on the class, so concurrent first calls still create only one executor.
         */
        static synchronized ExecutorService getExecutor() {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }

            return executor;
        }
    }
}
