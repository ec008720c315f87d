/*
 * Each constant carries a brain section and a nullable trop section, both set once by the
 * constructor. The host reads them through the HostTrackerSection getters, and Tracker passes the
 * constants on unchanged.
 */
package com.meltarix.portal.android.onlinestorage.tracking;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;

/**
 * The tracked events, each with its Brain section and, for page impressions and the app start,
 * its Trop section (null: the event sends no Trop pixel).
 */
public enum TrackerSection implements HostTrackerSection {
    /**
     * The three PI_ constants are the only ones with a trop section; the seven after them pass
     * null.
     */
    PI_APP_STATE_FOREGROUND("app.state.foreground", "app_state_foreground"),
    PI_LOGIN("login", "login"),
    PI_UNLOCK("unlock", "unlock"),
    INAPP_REVIEW_MIGHT_HAVE_HAPPENED("inapp_review.might_have_happened", null),
    IAP_LANDINGPAGE_VIEW("iap.landingpage.view", null),
    IAP_LANDINGPAGE_BACK("iap.landingpage.back", null),
    IAP_API_PURCHASE("iap.api.purchase", null),
    IAP_API_SUCCESS("iap.api.success", null),
    IAP_USER_CANCELLED("iap.user.cancelled", null),
    IAP_API_ERROR("iap.api.error", null);

    /**
     * The brain sections are dot-separated, while the trop sections use underscores, as in
     * app.state.foreground against app_state_foreground.
     */
    private final String brainPixelSection;
    @Nullable
    private final String tropPixelSection;

    TrackerSection(String brainPixelSection, @Nullable String tropPixelSection) {
        this.brainPixelSection = brainPixelSection;
        this.tropPixelSection = tropPixelSection;
    }

    @Override
    public String getBrainPixelSection() {
        return brainPixelSection;
    }

    @Nullable
    @Override
    public String getTropPixelSection() {
        return tropPixelSection;
    }
}
