/*
 * Puts OnboardingFragment into the activity's root content view on a fresh start only, so after a
 * recreation the restored fragment is reused and the pages are never added twice.
 */
package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the onboarding pages, which a start without an account shows before the login screen.
 */
class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager has restored the fragment already.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, OnboardingFragment.getInstance())
                .commit()
        }
    }
}
