/*
 * Lists the named shared-preference files that AppDataCleaner wipes in addition to the default
 * preferences.
 */
package com.meltarix.portal.android.onlinestorage.application.data

enum class AppSharedPrefsRegistry(val preferenceName: String) {
    MOBSI_STORE("AndroidMail.MobSi"),
    APP_STATS("application-stats"),
    FORCE_UPDATE_STORAGE("forceUpdatePrefs"),
    BATCH_TRACKING_HELPER("BatchedURlSettings"),
    ONLINE_STORAGE_ACCOUNT_MANAGER("OnlineStorageAccountManager")
}
