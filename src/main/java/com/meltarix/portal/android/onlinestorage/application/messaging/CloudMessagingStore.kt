/*
 * Persists a single token in private shared preferences. Every property reads the preferences
 * again, so each one reflects the last stored value.
 */
package com.meltarix.portal.android.onlinestorage.application.messaging

import android.content.Context
import javax.inject.Inject

private const val PREFERENCES_NAME = "CloudMessagingStore"
private const val KEY_REGISTRATION_TOKEN = "registration_token"

/**
 * Keeps the FCM registration token; a null token means not registered.
 */
class CloudMessagingStore @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private val registrationToken: String?
        get() = preferences.getString(KEY_REGISTRATION_TOKEN, null)

    /**
     * An empty stored token counts as registered but not valid, because isRegistered checks only
     * for null.
     */
    val hasValidToken: Boolean
        get() = !registrationToken.isNullOrEmpty()

    val isRegistered: Boolean
        get() = registrationToken != null

    /**
     * Passing null removes the key. apply writes to disk later, but reads in this process see the
     * new value at once.
     */
    fun setRegistrationToken(token: String?) {
        preferences.edit().putString(KEY_REGISTRATION_TOKEN, token).apply()
    }
}
