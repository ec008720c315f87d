/*
 * Ends the onboarding by opening the login screen with a flag extra and finishing the onboarding
 * activity.
 */
package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity

/**
 * What the onboarding screen does besides paging.
 */
class OnboardingViewModel : ViewModel() {

    /**
     * Leaves the onboarding for the login, which then knows it follows the onboarding.
     */
    fun endOnboarding(activity: FragmentActivity) {
        val intent = Intent(activity, AuthActivity::class.java)
        intent.putExtra(IS_ONBOARDING_FLOW, true)
        // Started before finish, so the login screen replaces the onboarding and Back does not
        // return to it.
        activity.startActivity(intent)
        activity.finish()
    }

    companion object {
        /**
         * Key of the boolean extra; any reader must use this same constant.
         */
        const val IS_ONBOARDING_FLOW = "IS_ONBOARDING_FLOW"
    }
}
