/*
 * Forwards in-app purchase tracking events to the app's Tracker. The listener maps each
 * TrackAction to a TrackerSection and sends a label built from the event's ExtendedTrackingInfo.
 * An action with no mapping is only logged as an error and nothing is tracked. Each call returns a
 * new listener object that shares this provider's context and tracker.
 */
package com.meltarix.portal.android.onlinestorage.application.inapppurchase

import android.content.Context
import com.meltarix.portal.android.inapppurchase.tracking.ExtendedTrackingInfo
import com.meltarix.portal.android.inapppurchase.tracking.TrackAction
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import com.meltarix.portal.android.onlinestorage.R
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import timber.log.Timber

class InAppPurchaseTrackerProvider(
    private val context: Context,
    private val tracker: Tracker
) {

    fun getInAppPurchaseTrackerListener(): TrackIapActionListener {
        return object : TrackIapActionListener {
            override fun trackAction(action: TrackAction, trackingInfo: ExtendedTrackingInfo) {
                val label = buildLabel(trackingInfo)
                // The label is built before the action is matched, even for actions that are then
                // only logged.
                when (action) {
                    TrackAction.VIEW_LANDING_PAGE -> tracker.callTracker(TrackerSection.IAP_LANDINGPAGE_VIEW, label)
                    TrackAction.ACTION_EXIT -> tracker.callTracker(TrackerSection.IAP_LANDINGPAGE_BACK, label)
                    TrackAction.ACTION_PURCHASE -> tracker.callTracker(TrackerSection.IAP_API_PURCHASE, label)
                    TrackAction.EVENT_PURCHASE_SUCCESS -> tracker.callTracker(TrackerSection.IAP_API_SUCCESS, label)
                    TrackAction.EVENT_PURCHASE_CANCELED_BY_USER -> tracker.callTracker(TrackerSection.IAP_USER_CANCELLED, label)
                    TrackAction.EVENT_PURCHASE_FAILED -> tracker.callTracker(TrackerSection.IAP_API_ERROR, label)
                    else -> Timber.e("Missing IAP Tracking section handling: %s", action)
                }
            }

            private fun buildLabel(trackingInfo: ExtendedTrackingInfo): String {
                // listOfNotNull drops missing fields, and the media code always comes first,
                // followed by fields joined with "&". For example, campaign "x", selectedPage 2,
                // totalPages 5 and everything else null give "mc=<code>&campaign=x&count=2%7C5".
                // count only appears when both page values are set, and sku is sent under the key
                // uivariant.
                return listOfNotNull(
                    "mc=${context.getString(R.string.iap_media_code)}",
                    trackingInfo.campaign?.let { "campaign=$it" },
                    trackingInfo.variant?.let { "variant=$it" },
                    trackingInfo.totalPages?.let { total ->
                        trackingInfo.selectedPage?.let { "count=${it}$PIPE_CHAR_URL_ENCODED$total" }
                    },
                    trackingInfo.sku?.let { "uivariant=$it" },
                    trackingInfo.errorType?.let { "errtype=$it" }
                ).joinToString("&")
            }
        }
    }

    /**
     * The encoded pipe goes between the selected page and the total page count in the count field.
     */
    companion object {
        // '%7C' is the URL-encoded pipe character
        private const val PIPE_CHAR_URL_ENCODED = "%7C"
    }
}
