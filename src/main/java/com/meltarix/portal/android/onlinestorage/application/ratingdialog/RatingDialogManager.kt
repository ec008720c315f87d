/*
 * Decides on each call whether to launch the in-app review. It launches only when the review was
 * never requested and AppStats counts at least five starts.
 */
package com.meltarix.portal.android.onlinestorage.application.ratingdialog

import android.app.Activity
import javax.inject.Inject

/**
 * The main screen must have been opened this many times before the review is asked for.
 */
private const val MIN_APP_STARTS_FOR_REVIEW = 5

/**
 * Asks once for an in-app review, after the main screen was opened often enough.
 */
class RatingDialogManager @Inject constructor(
    private val appStats: AppStats,
    private val inAppReviewLauncher: InAppReviewLauncher
) {

    fun askForInAppReview(activity: Activity) {
        if (!appStats.inAppReviewRequested && appStats.appStartCount >= MIN_APP_STARTS_FOR_REVIEW) {
            // The flag is stored before the launch, so later calls skip the review even if this
            // launch does nothing.
            appStats.inAppReviewRequested = true
            inAppReviewLauncher.launchInAppReview(activity)
        }
    }
}
