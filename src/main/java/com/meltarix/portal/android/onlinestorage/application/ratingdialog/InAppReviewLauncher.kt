/*
 * Asks Google Play for review info and, once it arrives, opens the in-app review flow on the given
 * activity. The two steps are chained Task callbacks: the request's completion listener starts the
 * launch, and the launch's completion listener calls the tracker. Failures are only logged. A
 * failed request or a finishing activity skips the launch, and an exception thrown while setting
 * up the request is caught.
 */
package com.meltarix.portal.android.onlinestorage.application.ratingdialog

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import dagger.Reusable
import timber.log.Timber

@Reusable
class InAppReviewLauncher(private val tracker: Tracker) {

    fun launchInAppReview(activity: Activity) {
        try {
            Timber.v("In-App-Review flow requested")
            val manager = ReviewManagerFactory.create(activity.applicationContext)
            // The activity may begin finishing while the request is pending, so its state is
            // checked inside this callback rather than before the request.
            manager.requestReviewFlow().addOnCompleteListener { request ->
                if (request.isSuccessful && !activity.isFinishing) {
                    val reviewInfo: ReviewInfo = request.result
                    Timber.v("In-App-Review reviewInfo is ready")
                    val flow: Task<Void> = manager.launchReviewFlow(activity, reviewInfo)
                    // the flow gives no result whether a review was actually left
                    flow.addOnCompleteListener {
                        Timber.v("In-App-Review flow finished")
                        // Fires whether or not the user actually left a review.
                        tracker.callTracker(TrackerSection.INAPP_REVIEW_MIGHT_HAVE_HAPPENED)
                    }
                } else {
                    Timber.w(request.exception, "Could not get the ReviewInfo")
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "Got an issue when trying to trigger in-app review")
        }
    }
}
