/*
 * Callback that receives every tracked action of the purchase screen with its tracking details.
 */
package com.meltarix.portal.android.inapppurchase.tracking

/**
 * Implemented by the host, which sends the library's actions to its tracker.
 */
interface TrackIapActionListener {
    fun trackAction(action: TrackAction, trackingInfo: ExtendedTrackingInfo)
}
