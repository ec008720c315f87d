/*
 * A final class here; Play's ReviewManager is an interface.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play's in-app review manager: the review flow can't be shown here, so every flow
 * completes at once without a review. launchedFlows counts the flows launched.
 */
public final class ReviewManager {

    public static int launchedFlows;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.completed(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchedFlows++;
        return Task.completed(null);
    }
}
