/*
 * Asks GoogleApiAvailability about the injected Context on every call of hasPlayServices. Nothing
 * is cached, so the answer follows any later install or update.
 */
package com.meltarix.portal.android.onlinestorage.play;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import javax.inject.Inject;

/**
 * Whether Google Play services, which push messaging needs, are usable on this device.
 */
public class PlayServicesAvailabilityChecker {

    private final Context context;

    @Inject
    public PlayServicesAvailabilityChecker(Context context) {
        this.context = context;
    }

    public boolean hasPlayServices() {
        // Any result other than SUCCESS, such as missing, outdated or disabled, counts as
        // unavailable, and no dialog is offered to resolve it.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
