/*
 * Stores two values in the preferences named by AppSharedPrefsRegistry.APP_STATS: how often the
 * start counter was incremented, and whether the review was already requested. Every getter reads
 * the preferences afresh.
 */
package com.meltarix.portal.android.onlinestorage.application.ratingdialog

import android.content.Context
import com.meltarix.portal.android.onlinestorage.application.data.AppSharedPrefsRegistry
import javax.inject.Inject

private const val KEY_APP_START_COUNT = "app_start_count"
private const val KEY_IN_APP_REVIEW_REQUESTED = "in_app_review_requested"

/**
 * Usage counters for the in-app review, kept in "application-stats" (wiped with the app data).
 */
class AppStats @Inject constructor(context: Context) {

    private val preferences =
        context.getSharedPreferences(AppSharedPrefsRegistry.APP_STATS.preferenceName, Context.MODE_PRIVATE)

    val appStartCount: Int
        get() = preferences.getInt(KEY_APP_START_COUNT, 0)

    var inAppReviewRequested: Boolean
        get() = preferences.getBoolean(KEY_IN_APP_REVIEW_REQUESTED, false)
        set(value) = preferences.edit().putBoolean(KEY_IN_APP_REVIEW_REQUESTED, value).apply()

    fun incrementAppStartCount() {
        // Reads the current count and writes it back plus one, so 4 becomes 5. It starts from 0
        // when nothing is stored.
        preferences.edit().putInt(KEY_APP_START_COUNT, appStartCount + 1).apply()
    }
}
