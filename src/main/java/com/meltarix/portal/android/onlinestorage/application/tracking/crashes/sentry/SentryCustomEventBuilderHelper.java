/*
 * Implements Sentry's event builder hook: the client calls helpBuildingEvent for every event it
 * builds. The helper then asks each provider for a fresh map of key/value strings and copies every
 * pair into the event as an extra. The providers are passed in rather than created here, so each
 * can be replaced independently, and the connectivity wrapper adds one last flag. Since every
 * value is read at build time, the extras describe the device as it was when the event was built,
 * not when the client was created.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.ApplicationInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.BatteryInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.DeviceInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.MemoryInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.RootInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.ScreenInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.StorageInformationProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.slimclient.resourcebrowser.ConnectivityManagerWrapper;

import io.sentry.event.EventBuilder;
import io.sentry.event.helper.EventBuilderHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Adds the device data to every Sentry event as extras, read when the event is built.
 */
public class SentryCustomEventBuilderHelper implements EventBuilderHelper {

    private final StorageInformationProvider storageInformationProvider;
    private final RootInformationProvider rootInformationProvider;
    private final ApplicationInformationProvider applicationInformationProvider;
    private final BatteryInformationProvider batteryInformationProvider;
    private final DeviceInformationProvider deviceInformationProvider;
    private final ScreenInformationProvider screenInformationProvider;
    private final MemoryInformationProvider memoryInformationProvider;
    private final ConnectivityManagerWrapper connectivityManagerWrapper;

    public SentryCustomEventBuilderHelper(Context context,
            StorageInformationProvider storageInformationProvider,
            RootInformationProvider rootInformationProvider,
            ApplicationInformationProvider applicationInformationProvider,
            BatteryInformationProvider batteryInformationProvider,
            DeviceInformationProvider deviceInformationProvider,
            ScreenInformationProvider screenInformationProvider,
            MemoryInformationProvider memoryInformationProvider,
            ConnectivityManagerWrapper connectivityManagerWrapper) {
        this.storageInformationProvider = storageInformationProvider;
        this.rootInformationProvider = rootInformationProvider;
        this.applicationInformationProvider = applicationInformationProvider;
        this.batteryInformationProvider = batteryInformationProvider;
        this.deviceInformationProvider = deviceInformationProvider;
        this.screenInformationProvider = screenInformationProvider;
        this.memoryInformationProvider = memoryInformationProvider;
        this.connectivityManagerWrapper = connectivityManagerWrapper;
    }

    @Override
    public void helpBuildingEvent(EventBuilder eventBuilder) {
        // Arrays.asList keeps this order, so extras are added storage first and memory last. The
        // connectivity wrapper is not a map provider and is handled on its own below.
        List<Map<String, String>> informations = Arrays.asList(
                storageInformationProvider.getInformation(),
                rootInformationProvider.getInformation(),
                applicationInformationProvider.getInformation(),
                batteryInformationProvider.getInformation(),
                deviceInformationProvider.getInformation(),
                screenInformationProvider.getInformation(),
                memoryInformationProvider.getInformation());
        for (Map<String, String> information : informations) {
            // Each provider uses its own key prefix, such as storage_ or battery_, so pairs from
            // different providers do not collide. A provider that returns an empty map, as battery
            // or memory can, simply adds nothing.
            for (Map.Entry<String, String> entry : information.entrySet()) {
                eventBuilder.withExtra(entry.getKey(), entry.getValue());
            }
        }
        // Sent as the string true or false so it matches the string values from the providers; for
        // example, a device without a connection gets connected_to_internet=false.
        eventBuilder.withExtra("connected_to_internet", String.valueOf(connectivityManagerWrapper.isConnectedToInternet()));
    }
}
