/*
 * Builds a new BiometricPrompt on every call. The prompt is bound to the given activity, and the
 * supplied AuthenticationCallback is dispatched through the activity's main executor.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Creates the biometric prompt of an activity; its callbacks arrive on the main thread.
 */
class BiometricPromptProvider {

    fun provide(activity: FragmentActivity, callback: BiometricPrompt.AuthenticationCallback): BiometricPrompt =
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback)
}
