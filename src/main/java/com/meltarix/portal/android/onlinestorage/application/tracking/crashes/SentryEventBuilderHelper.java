/*
 * Enriches each Sentry event the client builds with app and device context. At construction it
 * captures tags for brand, WebView version and network type, plus a build-type extra;
 * helpBuildingEvent then adds the base helper's data, a fixed release, environment and server
 * name, those captured values, and the current account count and version history. Fatal events
 * also store the current time as crash time in CrashTrackingPreferences. The network type comes
 * from the connectivity wrapper, with mobile radio types grouped into 2G, 3G or 4G.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.SentryCustomEventBuilderHelper;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.ApplicationInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.BatteryInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.DeviceInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.MemoryInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.RootInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.ScreenInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.StorageInformationProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.slimclient.resourcebrowser.ConnectivityManagerWrapper;

import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SentryEventBuilderHelper extends SentryCustomEventBuilderHelper {

    private final Context context;
    private final ConnectivityManagerWrapper connectivityManagerWrapper;
    private final AppVersionHistory appVersionHistory;
    private final CrashTrackingPreferences crashTrackingPreferences;

    /**
     * Filled once by init and only read afterwards; HashMap iteration order is unspecified, so the
     * entries reach each event in no fixed order.
     */
    private final Map<String, String> tags = new HashMap<>();
    private final Map<String, String> extras = new HashMap<>();

    public SentryEventBuilderHelper(Context context,
            StorageInformationProvider storageInformationProvider,
            RootInformationProvider rootInformationProvider,
            ApplicationInformationProvider applicationInformationProvider,
            BatteryInformationProvider batteryInformationProvider,
            DeviceInformationProvider deviceInformationProvider,
            ScreenInformationProvider screenInformationProvider,
            MemoryInformationProvider memoryInformationProvider,
            ConnectivityManagerWrapper connectivityManagerWrapper) {
        super(context,
                storageInformationProvider,
                rootInformationProvider,
                applicationInformationProvider,
                batteryInformationProvider,
                deviceInformationProvider,
                screenInformationProvider,
                memoryInformationProvider,
                connectivityManagerWrapper);
        this.context = context;
        this.connectivityManagerWrapper = connectivityManagerWrapper;
        // The version history is created here over its own preferences instead of being passed in,
        // so it reflects whatever those preferences hold.
        this.appVersionHistory = new AppVersionHistory(new AppVersionHistoryPreferences(context));
        this.crashTrackingPreferences = new CrashTrackingPreferences(context);

        // Runs after the fields are assigned, because the getters use them. The values are read
        // once here, so the network type and WebView version are those at construction, not at
        // the time of each event.
        init();
    }

    private void init() {
        // Brand and build type are fixed strings, identical for every event this helper touches.
        tags.put("app_brand", "mailcom");
        tags.put("webview_version", getWebViewVersion());
        tags.put("network_type", getNetworkType());
        extras.put("build_type", "release");
    }

    @Override
    public void helpBuildingEvent(EventBuilder eventBuilder) {
        // The base helper runs first, so everything below is applied after its entries.
        super.helpBuildingEvent(eventBuilder);

        // Release and environment are hard-coded, and the server name is explicitly set to an
        // empty string on every event.
        eventBuilder.withRelease("6.3.0");
        eventBuilder.withEnvironment("live");
        eventBuilder.withServerName("");
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            eventBuilder.withTag(tag.getKey(), tag.getValue());
        }
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            eventBuilder.withExtra(extra.getKey(), extra.getValue());
        }
        // Read per event: the client is built before the accounts are loaded, and the history
        // grows when the app is updated while running.
        eventBuilder.withExtra("number_of_accounts", getNumberOfAccounts());
        eventBuilder.withExtra("version_history", getVersionHistory());

        // The level is read from the event as it stands when this helper runs; only FATAL events
        // write the crash time, in milliseconds since the epoch.
        if (eventBuilder.getEvent().getLevel() == Event.Level.FATAL) {
            crashTrackingPreferences.setCrashTime(System.currentTimeMillis());
        }
    }

    /**
     * Counts the accounts the host account manager lists right now; with none it returns "0".
     */
    private String getNumberOfAccounts() {
        // Needs the host component and its account manager to be ready when an event is built.
        return String.valueOf(HostComponentProvider.getHostComponent()
                .getHostAccountManager()
                .getListOfAccounts().size());
    }

    private String getVersionHistory() {
        return appVersionHistory.getAppVersionsHistoryInfo();
    }

    /**
     * When the WebView package is not installed, getPackageInfo throws NameNotFoundException,
     * which is caught and logged like any other failure; that case and a null result both give
     * "not available".
     */
    private String getWebViewVersion() {
        try {
            PackageInfo webViewPackage = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            if (webViewPackage != null) {
                return webViewPackage.versionName;
            }
        } catch (Exception e) {
            Timber.e(e, "Cannot get version of Android System WebView");
        }

        return "not available";
    }

    /**
     * The order of checks decides the label: no connection wins over everything, and a device with
     * both WiFi and mobile data reports "WIFI". Connected without WiFi or mobile internet gives
     * "unknown".
     */
    private String getNetworkType() {
        if (!connectivityManagerWrapper.isConnectedToInternet()) {
            return "no_connection";
        } else if (connectivityManagerWrapper.hasWifi()) {
            return "WIFI";
        } else if (connectivityManagerWrapper.hasMobileInternet()) {
            return decodeMobileNetworkType(connectivityManagerWrapper.getActiveNetworkType());
        }

        return "unknown";
    }

    /**
     * Traced: NETWORK_TYPE_HSPAP is not UMTS but matches isHsdpa, giving "3G"; NETWORK_TYPE_EDGE
     * gives "2G"; NETWORK_TYPE_LTE gives "4G". Any type outside these lists falls through to
     * "unknown".
     */
    private String decodeMobileNetworkType(int mobileNetworkType) {
        if (is3gNetwork(mobileNetworkType)) {
            return "3G";
        } else if (is2gNetwork(mobileNetworkType)) {
            return "2G";
        } else if (is4gNetwork(mobileNetworkType)) {
            return "4G";
        }

        return "unknown";
    }

    private boolean is3gNetwork(int mobileNetworkType) {
        return mobileNetworkType == TelephonyManager.NETWORK_TYPE_UMTS
                || isHsdpa(mobileNetworkType);
    }

    private boolean is2gNetwork(int mobileNetworkType) {
        return mobileNetworkType == TelephonyManager.NETWORK_TYPE_GPRS
                || mobileNetworkType == TelephonyManager.NETWORK_TYPE_EDGE
                || mobileNetworkType == TelephonyManager.NETWORK_TYPE_CDMA;
    }

    /**
     * Covers the HSPA family, all of which count as 3G through is3gNetwork.
     */
    private boolean isHsdpa(int mobileNetworkType) {
        return mobileNetworkType == TelephonyManager.NETWORK_TYPE_HSDPA
                || mobileNetworkType == TelephonyManager.NETWORK_TYPE_HSPA
                || mobileNetworkType == TelephonyManager.NETWORK_TYPE_HSUPA
                || mobileNetworkType == TelephonyManager.NETWORK_TYPE_HSPAP;
    }

    private boolean is4gNetwork(int mobileNetworkType) {
        return mobileNetworkType == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
