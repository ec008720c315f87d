/*
 * Builds the OnboardingViewModel for a ViewModelProvider and rejects any other requested class.
 */
package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the [OnboardingViewModel]; any other class throws.
 */
class OnboardingViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for OnboardingViewModel and for any of its supertypes, so a request for ViewModel
        // itself also gets an OnboardingViewModel.
        if (modelClass.isAssignableFrom(OnboardingViewModel::class.java)) {
            return OnboardingViewModel() as T
        }
        throw IllegalArgumentException("${modelClass.name} is not an OnboardingViewModel")
    }
}
