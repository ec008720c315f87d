/*
 * Static helper that maps a brand and a country code to the portal string. Only GMXNET with a
 * non-empty country is treated specially.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import com.meltarix.portal.android.lib.brand.Brand;

/**
 * The portal value of a Trop pixel: the app's brand, and for GMX also the account's country.
 */
public final class PortalParameter {

    private PortalParameter() {
    }

    /**
     * For example MAILCOM gives "mailcom"; GMXNET with country "at" gives "gmxat", without a
     * country "gmxnet".
     */
    public static String getPortalParameter(Brand brand, String countryIso) {
        // GMX runs a portal per country (gmx.de, gmx.at, gmx.ch); the other brands have one each.
        if (brand == Brand.GMXNET && !countryIso.isEmpty()) {
            // countryIso is used as given, so "AT" would give "gmxAT". For GMXNET, a null
            // countryIso throws on isEmpty.
            return "gmx" + countryIso;
        }
        return brand.getBrandName();
    }
}
