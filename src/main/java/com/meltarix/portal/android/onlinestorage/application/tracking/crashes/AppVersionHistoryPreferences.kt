/*
 * Stores a list of app version strings in a private SharedPreferences file as one string joined
 * with ";", and splits that string back into a list on read. The preferences file is opened lazily
 * on first access.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes

import android.content.Context
import android.content.SharedPreferences

class AppVersionHistoryPreferences(context: Context) {

    companion object {
        private const val KEY_APP_VERSIONS = "key_versions"
        private const val APP_VERSIONS_PREFERENCES = "app_versions_preferences"
        private const val SEPARATOR = ";"
    }

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(APP_VERSIONS_PREFERENCES, Context.MODE_PRIVATE)
    }

    /**
     * With nothing stored, splitting "" returns a list holding one empty string, not an empty
     * list. A version containing ";" comes back as several entries.
     */
    fun getVersions(): List<String> =
        preferences.getStringList(KEY_APP_VERSIONS)

    /**
     * Returns the raw joined string, or "-" when nothing has been saved.
     */
    fun getVersionsAsString(): String =
        preferences.getString(KEY_APP_VERSIONS, "-")!!

    /**
     * Overwrites the whole list. apply() writes asynchronously, so the call returns before the
     * data reaches disk.
     */
    fun putVersions(appVersions: List<String>) =
        preferences.edit().putStringList(KEY_APP_VERSIONS, appVersions).apply()

    private fun SharedPreferences.Editor.putStringList(key: String, value: List<String>): SharedPreferences.Editor {
        return putString(key, value.joinToString(SEPARATOR))
    }

    private fun SharedPreferences.getStringList(key: String): List<String> {
        val value = getString(key, "")
        return value?.split(SEPARATOR) ?: emptyList()
    }

}
