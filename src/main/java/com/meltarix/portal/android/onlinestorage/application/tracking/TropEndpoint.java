/*
 * Builds and queues one unbatched pixel for each section that has a trop pixel section. The data
 * comes from the host account whose id matches the online-storage default account. The URL is
 * filled from a string-resource template, and cookies are enabled only when the user has not opted
 * out. If no matching account exists, nothing is sent and an error is logged.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.meltarix.portal.android.lib.brand.BrandHelper;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection;
import com.meltarix.portal.android.lib.tracking.TrackerCommon;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiData;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiStore;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

import timber.log.Timber;

public class TropEndpoint implements TrackerEndpoint {

    private final HostAccountManager hostAccountManager;
    private final PackageInformation packageInformation;

    public TropEndpoint(HostAccountManager hostAccountManager, PackageInformation packageInformation) {
        this.hostAccountManager = hostAccountManager;
        this.packageInformation = packageInformation;
    }

    @Override
    public void submitPixel(Context context, HostTrackerSection trackerSection, String trackId) {
        String tropPixelSection = trackerSection.getTropPixelSection();
        // Sections without a trop pixel section are ignored without any log.
        if (tropPixelSection != null) {
            SimpleHostAccount account = getDefaultAccount();
            if (account != null) {
                MobsiData mobsiStore = account.getMobsiStore();
                String tropUrl = generateTropUrl(context, mobsiStore, trackerSection);
                enqueuePixel(tropUrl, !isUserOptOut(mobsiStore));
            } else {
                Timber.e("Trying to send trop pixel while there are no accounts");
            }
        }
    }

    /**
     * Only an exact match with MobsiStore.OPT_OUT counts as opted out; every other value is
     * treated as opted in.
     */
    private boolean isUserOptOut(MobsiData mobsiStore) {
        return MobsiStore.OPT_OUT == mobsiStore.getOptOut();
    }

    /**
     * The defaults apply when no account is found: empty fields and opt-out, which also blanks the
     * id and soziodem further down.
     */
    private String generateTropUrl(Context context, MobsiData mobsiStore, HostTrackerSection trackerSection) {
        String pixelTrackerSection = trackerSection.getTropPixelSection();
        String countryIso = "";
        String hashedAccountId = "";
        int optout = MobsiStore.OPT_OUT;
        String soziodem = "";

        final SimpleHostAccount account = getDefaultAccount();
        if (account != null) {
            countryIso = mobsiStore.getCountryIso();
            // A country of "_" is treated as unknown and sent as an empty string.
            if ("_".equalsIgnoreCase(countryIso)) {
                countryIso = "";
            }
            hashedAccountId = mobsiStore.getHashedAccountId();
            optout = mobsiStore.getOptOut();


            // Only the foreground app-state pixel carries the soziodem parameter, built with a
            // fresh Random.
            if (TextUtils.equals(TrackerSection.PI_APP_STATE_FOREGROUND.getTropPixelSection(), pixelTrackerSection)) {
                soziodem = new TropSoziodemProvider(mobsiStore, new Random()).getCRXParameter();
            }
        }

        // The lower-cased country feeds both the brand-and-country parameter and the country slot
        // of the URL.
        countryIso = countryIso.toLowerCase();

        String tropUrl = context.getString(R.string.einsundeins_tracking_url_trop);
        String appVersion = String.valueOf(packageInformation.getVersionCode());
        String brandAndCountryParam = PortalParameter.getPortalParameter(BrandHelper.detectBrand((Application) context.getApplicationContext()), countryIso);

        //Send hashedAccountID and soziodem only if opt out is not enabled
        if (optout == MobsiStore.OPT_OUT) {
            // For opted-out users the hashed id and soziodem are blanked, while the opt-out value
            // itself is still sent.
            hashedAccountId = "";
            soziodem = "";
        }

        // The arguments fill the template's format slots in this order: brand-and-country,
        // section, hashed id, version code, country, soziodem, opt-out.
        tropUrl = String.format(tropUrl, brandAndCountryParam, pixelTrackerSection, hashedAccountId, appVersion, countryIso, soziodem, optout);
        // A random d value from 0 to 9999 makes otherwise identical pixel URLs differ.
        tropUrl = tropUrl + "&d=" + new Random().nextInt(10000);

        return tropUrl;
    }

    private SimpleHostAccount getDefaultAccount() {
        final OnlineStorageAccount internalAccount = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getDefaultAccount();
        // Returns null when there is no online-storage default account. Otherwise it returns
        // whatever the host manager gives for that id value.
        return internalAccount != null ? hostAccountManager.getAccount(internalAccount.getAccountId().getValue()) : null;
    }

    private void enqueuePixel(String pixelUrl, boolean submitCookies) {
        URI uri = null;
        try {
            // A URL that cannot be parsed is only logged, and the pixel is dropped.
            uri = new URI(pixelUrl);
        } catch (URISyntaxException e) {
            Timber.e(e, "Exception occured while enqueuing a nice Trop pixel.");
        }

        if (uri != null) {
            // The cookie flag is set again before every enqueue, from this pixel's opt-out state.
            TrackerCommon.setUseCookies(submitCookies);
            TrackerCommon.addToWorkQueue(uri);

            Timber.i("Equeued pixel: %s", uri);
        }
    }
}
