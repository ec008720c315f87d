/*
 * A token that holds no data.
 */
package com.google.android.play.core.review;

/**
 * Stand-in for Play's in-app review token: the review service can't be had here.
 */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
