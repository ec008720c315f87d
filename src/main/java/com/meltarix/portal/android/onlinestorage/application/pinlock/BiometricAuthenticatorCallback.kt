/*
 * Lets a biometric prompt's owner report one of three outcomes: success, cancellation, or an error
 * described by text.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock

/**
 * Results of a biometric prompt started by [BiometricAuthenticator].
 */
interface BiometricAuthenticatorCallback {

    fun authenticationSucceeded()

    /**
     * The user or the system closed the prompt, or the negative button was pressed.
     */
    fun biometricPromptCanceled()

    fun biometricPromptError(information: String)
}
