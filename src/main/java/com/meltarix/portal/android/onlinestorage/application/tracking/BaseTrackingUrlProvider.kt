/*
 * Fills the placeholders in a raw tracking URL template with the current time in milliseconds, the
 * app version, a brand name, the device model, the OS version and a hashed account id. When the
 * brand has a country, it also appends a country parameter. Brand and hashed id come from the
 * selected online-storage account. The hashed id is looked up through the host account manager,
 * and only for an account that has not opted out. With no selected account, the brand stays
 * "unknown" and the id stays empty.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking

import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiStore

class BaseTrackingUrlProvider(
    val hostAccountManager: HostAccountManager,
    val accountManager: OnlineStorageAccountManager
) {
    fun generateBatchBaseUrlStringBuilder(
        rawUrl: String,
        versionCode: String,
        deviceModel: String,
        osVersion: String
    ): StringBuilder {
        val smartDriveAccount = accountManager.selectedAccount
        var brand = TrackingBrand()
        var hid = ""
        if (smartDriveAccount != null) {
            brand = getTrackingBrandParam(smartDriveAccount.brand)
            // A null opt-out flag counts as not opted out, so the hashed id is still looked up.
            if (smartDriveAccount.optOutFlag == null || MobsiStore.OPT_OUT != smartDriveAccount.optOutFlag) {
                val account = hostAccountManager.getAccount(smartDriveAccount.accountId.value)
                // A missing host account or hashed id leaves {HID} replaced by an empty string.
                hid = account?.hashedAccountId ?: ""
            }
        }
        val url = rawUrl.replace(
            "{MSTIMESTAMP}",
            System.currentTimeMillis().toString()
        )
            .replace("{APPVERSION}", versionCode)
            .replace("{BRAND}", brand.brand)
            .replace("{DEVICEMODEL}", deviceModel)
            .replace("{OSVERSION}", osVersion)
            .replace("{HID}", hid)

        // For example, a GMXCOM brand gives country "int", so "&country=int" is appended. WEBDE
        // and unmatched ids have an empty country and add nothing.
        return if (StringUtils.isEmpty(brand.country))
            StringBuilder(url)
        else
            StringBuilder(url + "&country=${brand.country}")
    }

    private fun getTrackingBrandParam(brandId: Int): TrackingBrand {
        return when (brandId) {
            Brand.WEBDE.id -> TrackingBrand("webde")
            // A brand id of 0 maps to the same pair as GMXNET.
            0 -> TrackingBrand("gmx", "net")
            Brand.GMXCOM.id -> TrackingBrand("gmx", "int")
            Brand.GMXNET.id -> TrackingBrand("gmx", "net")
            else -> TrackingBrand()
        }
    }

    /**
     * Unmatched brand ids fall back to these defaults: "unknown" and no country.
     */
    private data class TrackingBrand(
        val brand: String = "unknown",
        val country: String = ""
    )
}
