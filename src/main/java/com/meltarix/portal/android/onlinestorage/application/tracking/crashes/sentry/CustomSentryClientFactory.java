/*
 * Builds the Sentry client the app reports through. The Android factory from the Sentry library
 * creates the client for a DSN. This subclass then attaches a builder helper fed by the storage,
 * root, application, battery, device, screen, memory and connectivity providers, so every event
 * the client sends carries their data. All of these providers share the application context kept
 * here.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.SentryEventBuilderHelper;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.ApplicationInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.BatteryInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.DeviceInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.MemoryInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.RootInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.ScreenInformationProvider;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.sentry.provider.StorageInformationProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.slimclient.resourcebrowser.ConnectivityManagerWrapper;

import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.dsn.Dsn;

/**
 * The Android Sentry client, with the app's own data added to every event.
 */
public class CustomSentryClientFactory extends AndroidSentryClientFactory {

    private final Context context;

    public CustomSentryClientFactory(Context context) {
        super(context);
        // The application context is kept rather than the one passed in, because the providers
        // hold it for the client's whole life and would otherwise keep an activity context alive
        // with them.
        this.context = context.getApplicationContext();
    }

    @Override
    public SentryClient createSentryClient(Dsn dsn) {
        // The super call keeps the library's default client setup; the helper is only added on top
        // of it.
        SentryClient sentryClient = super.createSentryClient(dsn);
        sentryClient.addBuilderHelper(new SentryEventBuilderHelper(context,
                new StorageInformationProvider(context),
                new RootInformationProvider(),
                new ApplicationInformationProvider(context),
                new BatteryInformationProvider(context),
                new DeviceInformationProvider(),
                new ScreenInformationProvider(context),
                new MemoryInformationProvider(context),
                new ConnectivityManagerWrapper(context)));
        return sentryClient;
    }
}
