/*
 * Connects pixel submission to the shared batch helper and the tracking work queue. submitPixel
 * wraps the section's brain pixel section and the track id in a TrackingEvent and adds it to the
 * batch. The resulting URL is queued only when the helper hands back a full batch, and no worker
 * is started then. forceSend drains the current partial batch, queues it and spawns a worker
 * thread to send it.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;
import com.meltarix.portal.android.lib.tracking.TrackerCommon;

import java.net.URI;
import java.net.URISyntaxException;

import timber.log.Timber;

public class BrainEndpoint implements TrackerEndpoint {

    private final Context applicationContext;
    private final BatchTrackingHelper batchTrackingHelper;

    public BrainEndpoint(Context applicationContext, BatchTrackingHelper batchTrackingHelper) {
        this.applicationContext = applicationContext;
        this.batchTrackingHelper = batchTrackingHelper;
    }

    @Override
    public void submitPixel(Context context, HostTrackerSection trackerSection, String trackId) {
        TrackingEvent event = new TrackingEvent(trackerSection.getBrainPixelSection(), trackId);
        Timber.v("Event: %s", event);

        // A non-null result is the previous batch, closed because this event did not fit. The
        // helper has already begun a new batch that holds the event.
        String batchedUrl = batchTrackingHelper.addEvent(event);

        if (!TextUtils.isEmpty(batchedUrl)) {
            try {
                TrackerCommon.addToWorkQueue(new URI(batchedUrl));
            } catch (URISyntaxException e) {
                Timber.d(e, "got illegal batchTrackingUrl");
            }
        }
    }

    public void forceSend() {
        String batchTrackingUrl = batchTrackingHelper.getCurrentBatchedUrl();
        // A URL is queued only if it contains "?n", the start of each event segment TrackingEvent
        // writes. This keeps a bare base URL out of the queue.
        if (!TextUtils.isEmpty(batchTrackingUrl) && batchTrackingUrl.contains("?n")) {
            try {
                TrackerCommon.addToWorkQueue(new URI(batchTrackingUrl));
                TrackerCommon.spawnWorkerThread(applicationContext);
            } catch (Exception e) {
                Timber.e(e, "Tracking-preparations failed");
            }
        }
    }
}
