/*
 * The user actions and purchase outcomes that the purchase screen reports for tracking.
 */
package com.meltarix.portal.android.inapppurchase.tracking

enum class TrackAction {
    VIEW_LANDING_PAGE,
    ACTION_EXIT,
    ACTION_PURCHASE,
    EVENT_PURCHASE_SUCCESS,
    EVENT_PURCHASE_CANCELED_BY_USER,
    EVENT_PURCHASE_FAILED
}
