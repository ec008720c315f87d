/*
 * Keeps the list of versions in AppVersionHistoryPreferences and appends only when the version
 * changes.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes

import javax.inject.Inject

/**
 * The app versions this installation has been updated to, oldest first.
 */
class AppVersionHistory @Inject constructor(private val appVersionHistoryPreferences: AppVersionHistoryPreferences) {

    /**
     * Appends the version unless it is already the latest entry.
     */
    fun applyNewAppVersion(appVersion: String) {
        // Empty entries are dropped before writing, so ["", "1.0"] becomes ["1.0", "1.1"] after
        // applying 1.1.
        val versions = appVersionHistoryPreferences.getVersions().filter { it.isNotEmpty() }
        // Only the latest entry is compared, so going back to an older version appends it again,
        // giving 1.0;1.1;1.0.
        if (versions.lastOrNull() != appVersion) {
            appVersionHistoryPreferences.putVersions(versions + appVersion)
        }
    }

    /**
     * The ";"-joined versions, or "-" when none is stored.
     */
    fun getAppVersionsHistoryInfo(): String = appVersionHistoryPreferences.getVersionsAsString()
}
