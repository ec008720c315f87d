/*
 * Wraps an androidx BiometricPrompt that accepts strong or weak biometrics. It reports prompt
 * results to a BiometricAuthenticatorCallback. The class is itself the AuthenticationCallback
 * given to the prompt provider, so prompt events come back to its overrides. startAuthentication
 * stores the callback before it shows the prompt, so every result goes to the most recently
 * supplied callback.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators
import androidx.biometric.BiometricPrompt.AuthenticationCallback
import androidx.biometric.BiometricPrompt.AuthenticationResult
import androidx.biometric.BiometricPrompt.ERROR_CANCELED
import androidx.biometric.BiometricPrompt.ERROR_NEGATIVE_BUTTON
import androidx.biometric.BiometricPrompt.ERROR_USER_CANCELED
import androidx.biometric.BiometricPrompt.PromptInfo
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.android.onlinestorage.R
import timber.log.Timber

/**
 * The flags are combined with a bitwise OR, so a check with this value passes when either
 * biometric class is usable.
 */
private const val BIOMETRIC_STRONG_AND_WEAK_AUTHENTICATION =
    Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.BIOMETRIC_WEAK

class BiometricAuthenticator @JvmOverloads constructor(
    activity: FragmentActivity,
    private val biometricManager: BiometricManager = BiometricManager.from(activity.applicationContext),
    biometricPromptProvider: BiometricPromptProvider = BiometricPromptProvider(),
    private var callback: BiometricAuthenticatorCallback? = null
) : AuthenticationCallback() {

    private val context = activity.applicationContext

    /**
     * The prompt is built during construction with this object as its listener. The context
     * property is declared above it, so it is initialized before the prompt is built.
     */
    private val biometricPrompt = biometricPromptProvider.provide(activity, this)

    fun startAuthentication(callback: BiometricAuthenticatorCallback) {
        this.callback = callback
        authenticate()
    }

    fun cancelAuthentication() {
        biometricPrompt.cancelAuthentication()
    }

    fun canUseBiometricAuthentication(): Boolean {
        // Only BIOMETRIC_SUCCESS counts. Statuses such as no hardware or nothing enrolled return
        // false.
        return biometricManager.canAuthenticate(BIOMETRIC_STRONG_AND_WEAK_AUTHENTICATION) == BiometricManager.BIOMETRIC_SUCCESS
    }

    private fun authenticate() {
        // The allowed authenticators leave out the device credential, and in that case the builder
        // requires negative button text.
        val promptInfo = PromptInfo.Builder()
            .setTitle(context.getString(R.string.cloud_biometric_prompt_title))
            .setSubtitle(context.getString(R.string.cloud_biometric_prompt_subtitle))
            .setNegativeButtonText(context.getString(R.string.cloud_biometric_prompt_negative_button))
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        Timber.w("onAuthenticationError %s, %s", errorCode, errString)
        // The user cancel, system cancel and negative button codes all map to
        // biometricPromptCanceled. Every other code forwards its message. With a null callback,
        // the error is only logged.
        when (errorCode) {
            ERROR_USER_CANCELED, ERROR_CANCELED, ERROR_NEGATIVE_BUTTON ->
                callback?.biometricPromptCanceled()
            else ->
                callback?.biometricPromptError(errString.toString())
        }
    }

    override fun onAuthenticationSucceeded(result: AuthenticationResult) {
        Timber.w("onAuthenticationSucceeded")
        callback?.authenticationSucceeded()
    }

    override fun onAuthenticationFailed() {
        // The prompt reports failed attempts to the user by itself
        Timber.w("onAuthenticationFailed")
    }
}
