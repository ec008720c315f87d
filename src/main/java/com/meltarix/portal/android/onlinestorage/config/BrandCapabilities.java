/*
 * Answers brand feature checks with static methods. Some answers are fixed for every flavour;
 * others compare the build flavour with mailcom, so they are settled when the app is built.
 */
package com.meltarix.portal.android.onlinestorage.config;

import com.meltarix.portal.android.onlinestorage.BuildConfig;

/**
 * What the brand of this build (its flavour, {@link BuildConfig#FLAVOR}) offers.
 */
public final class BrandCapabilities {

    private static final String FLAVOR_MAILCOM = "mailcom";

    /**
     * Private so the class is never instantiated; only the static checks are used.
     */
    private BrandCapabilities() {
    }

    /**
     * The brand's accounts carry mobsi user data (name, hashed id, opt-out, demographics).
     */
    public static boolean hasMobsi() {
        return true;
    }

    /**
     * Usage is tracked (Brain, Trop); otherwise the host tracker drops every event.
     */
    public static boolean hasTracking() {
        return true;
    }

    /**
     * The password-forgotten page takes the user's language as a parameter.
     */
    public static boolean supportsLocalizedPasswordForgottenUrl() {
        return FLAVOR_MAILCOM.equals(BuildConfig.FLAVOR);
    }

    public static boolean supportsOnlyEueAccounts() {
        return false;
    }

    public static boolean supportsOnlyMailcomAccounts() {
        // True only in the mailcom flavour, the same test as the localized password page.
        return FLAVOR_MAILCOM.equals(BuildConfig.FLAVOR);
    }
}
