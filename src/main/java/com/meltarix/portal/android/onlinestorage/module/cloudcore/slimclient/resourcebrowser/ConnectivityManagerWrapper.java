/*
 * Answers connectivity questions from ConnectivityManager's active NetworkInfo, fetched anew on
 * each call so the results reflect the moment of asking. Every method treats a null NetworkInfo,
 * meaning no active network, as not connected. The type checks also require isConnected, so a
 * network that is active but still connecting counts as neither Wi-Fi nor mobile.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.slimclient.resourcebrowser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the device's active network connection.
 */
public class ConnectivityManagerWrapper {

    private final ConnectivityManager connectivityManager;

    public ConnectivityManagerWrapper(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnectedToInternet() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean hasWifi() {
        return isActiveNetworkOfType(ConnectivityManager.TYPE_WIFI);
    }

    public boolean hasMobileInternet() {
        return isActiveNetworkOfType(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * The mobile network type of the active connection, one of TelephonyManager.NETWORK_TYPE_*;
     * NETWORK_TYPE_UNKNOWN without a mobile connection.
     */
    public int getActiveNetworkType() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Covers Wi-Fi too; e.g. on Wi-Fi this returns NETWORK_TYPE_UNKNOWN. Unlike the type
            // checks, it does not require the connection to be established.
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        // For a mobile network, the subtype is its TelephonyManager network type.
        return networkInfo.getSubtype();
    }

    private boolean isActiveNetworkOfType(int type) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == type;
    }
}
