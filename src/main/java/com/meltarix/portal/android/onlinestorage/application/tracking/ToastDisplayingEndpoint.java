/*
 * For each pixel, checks the developer toggle at submit time. If the toggle is on, it builds a
 * text from the section's brain pixel name plus the track id and posts a short toast to the main
 * thread.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;

/**
 * Shows each tracked event as a toast while the developer setting for it is on. Sends nothing.
 */
public class ToastDisplayingEndpoint implements TrackerEndpoint {

    private final DeveloperPreferences developerPreferences;
    /**
     * Bound to the main Looper at construction, so anything posted from any thread runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ToastDisplayingEndpoint(DeveloperPreferences developerPreferences) {
        this.developerPreferences = developerPreferences;
    }

    @Override
    public void submitPixel(Context context, HostTrackerSection trackerSection, String trackId) {
        // The setting is read on every call, so turning it on or off takes effect with the next
        // event.
        if (developerPreferences.isTrackingToastOn()) {
            // A null trackId leaves only the section name; otherwise one space separates the
            // section name and the id.
            String text = trackerSection.getBrainPixelSection() + (trackId == null ? "" : " " + trackId);
            // Submitted on the tracker's thread, which has no Looper; a toast must be shown from one.
            mainHandler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }
}
