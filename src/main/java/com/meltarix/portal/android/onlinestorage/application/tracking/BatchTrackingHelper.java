package com.meltarix.portal.android.onlinestorage.application.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.data.AppSharedPrefsRegistry;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Helper class for URL-batching mechanism. Collects multiple tracking pixels and spans them into one
 * (or more) URLs.
 */
public class BatchTrackingHelper {

    static final String BATCHED_URL = "batchedUrl";
    static final String BATCHED_TRACKING = AppSharedPrefsRegistry.BATCH_TRACKING_HELPER.getPreferenceName();
    private static final String BATCHED_URL_BASETIME = "batchedUrlBaseTime";
    private static final int BATCH_URL_LENGTH_LIMIT = 1000;
    /**
     * A URL ending in "pushset=" and a single digit is never sent by getCurrentBatchedUrl.
     */
    private static final Pattern BATCHED_URL_PATTERN = Pattern.compile(".*pushset=\\d$");

    private final Context context;
    private final SharedPreferences prefs;
    private final BaseTrackingUrlProvider trackingUrlProvider;
    private long basetimeStamp;
    private StringBuilder batchedUrlBuilder;

    public BatchTrackingHelper(Context context) {
        this.context = context;
        trackingUrlProvider = new BaseTrackingUrlProvider(
                HostComponentProvider.getHostComponent().getHostAccountManager(),
                ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager());
        prefs = context.getSharedPreferences(BATCHED_TRACKING, Context.MODE_PRIVATE);

        // Resumes a batch stored by saveUrl; an empty stored string starts a fresh batch instead.
        // If only the URL was stored, the base time falls back to now.
        if (prefs.contains(BATCHED_URL) && !TextUtils.isEmpty(prefs.getString(BATCHED_URL, ""))) {
            batchedUrlBuilder = new StringBuilder(prefs.getString(BATCHED_URL, ""));
            basetimeStamp = prefs.getLong(BATCHED_URL_BASETIME, System.currentTimeMillis());
        } else {
            generateNewBatchUrl();
        }
    }

    /**
     * Adds a TrackingEvent to batched Url. Starts a new batched URL if the current one is full.
     * @param event The TrackingEvent to add
     * @return Returns a String representing the completed URL without the new event if the URL
     * was full. Returns null otherwise
     */
    public synchronized String addEvent(TrackingEvent event) {
        String currentUrl = null;
        String parameterTimeStamp = "?t=" + System.currentTimeMillis();

        // If the batch plus this event and a ?t= stamp would pass 1000 characters, the batch is
        // closed with its own stamp and returned. The event then opens the next batch.
        if (batchedUrlBuilder.length()  + event.toString().length() + parameterTimeStamp.length() > BATCH_URL_LENGTH_LIMIT) {
            batchedUrlBuilder.append(parameterTimeStamp);
            currentUrl = batchedUrlBuilder.toString();

            generateNewBatchUrl();
        }

        // The p offset is taken against basetimeStamp, so this must come after a possible reset by
        // generateNewBatchUrl.
        batchedUrlBuilder.append(event.generateDerivedEvent(basetimeStamp));
        // Saved after every event so the constructor can restore the batch.
        saveUrl();

        return currentUrl;
    }

    /**
     * Gets the currently batched URL for sending.
     * @return the currently batched URL or null if no events were added
     */
    public synchronized String getCurrentBatchedUrl() {
        String currentUrl = null;
        String parameterTimeStamp = "?t=" + System.currentTimeMillis();

        // A null or empty batch, or one matching the pattern, returns null and leaves state and
        // prefs unchanged.
        if (batchedUrlBuilder != null && batchedUrlBuilder.length() > 0 && !BATCHED_URL_PATTERN.matcher(batchedUrlBuilder.toString()).matches()) {
            batchedUrlBuilder.append(parameterTimeStamp);
            currentUrl = batchedUrlBuilder.toString();

            generateNewBatchUrl();
            // The fresh empty batch is saved here, so the URL just returned is no longer stored.
            saveUrl();
        }

        return currentUrl;
    }

    private void generateNewBatchUrl() {
        // Base time for every p offset written into this batch.
        basetimeStamp = System.currentTimeMillis();
        batchedUrlBuilder = trackingUrlProvider.generateBatchBaseUrlStringBuilder(context.getString(R.string.cloud_tracking_url_brain),
                getAppVersionCode(), Uri.encode(Build.MODEL), Uri.encode(Build.VERSION.RELEASE));
    }

    private String getAppVersionCode() {
        String appVersionCode;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = packageInfo.versionName + "-" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "getPackageManager().getPackageInfo() failed");
            // Fallback so the base URL can still be built without package info.
            appVersionCode = "unknown";
        }

        return appVersionCode;
    }

    public long getBaseTime() {
        return basetimeStamp;
    }

    private void saveUrl() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BATCHED_URL, batchedUrlBuilder.toString());
        editor.putLong(BATCHED_URL_BASETIME, basetimeStamp);
        editor.apply();
    }
}
