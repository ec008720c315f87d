/*
 * Runs when the system reports that this app's package was replaced by an update. It first gets
 * its dependencies from the host component, then runs the cloud messaging registration on a
 * background thread and records the build's version name in the version history.
 */
package com.meltarix.portal.android.onlinestorage.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltarix.portal.android.onlinestorage.BuildConfig;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessaging;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.AppVersionHistory;

import javax.inject.Inject;

import timber.log.Timber;

public class OnStandaloneAppUpdatedReceiver extends BroadcastReceiver {

    @Inject
    CloudMessaging cloudMessaging;
    @Inject
    AppVersionHistory appVersionHistory;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection must come before either field is read, because both stay null until then.
        HostComponentProvider.getHostComponent().inject(this);
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Timber.i("Standalone App updated");

            cloudMessaging.registerCloudMessagingIfNeededOnBackgroundThread(true);
            appVersionHistory.applyNewAppVersion(BuildConfig.VERSION_NAME);
        }
    }
}
