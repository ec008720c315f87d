/*
 * Runs the browser round trip of the multi-factor login. Started without redirect data, it enables
 * the redirect receiver component, builds an authorization URL from the email and brand extras and
 * opens it in a custom tab. Reopened with a URI in the redirect scheme, it disables that receiver
 * again and forwards the URI to AuthActivity. The receiver's enabled state lives in
 * PackageManager, so it is switched on before the browser opens and off once the redirect arrives.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity
import com.meltarix.portal.android.onlinestorage.application.authentication.login.OAuth2LoginController
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher
import javax.inject.Inject

class MfaLoginRedirectActivity : AppCompatActivity() {

    @Inject
    lateinit var oAuth2LoginController: OAuth2LoginController

    @Inject
    lateinit var customTabsLauncher: CustomTabsLauncher

    companion object {
        /**
         * Passed as the redirect target of the authorization URL; its scheme is the one that
         * onCreate and RedirectUriParser check for.
         */
        const val REDIRECT_URI = "com.mail.androidcloud.redirect://authorization_code_grant"

        const val EXTRA_KEY_EMAIL: String = "email"

        const val EXTRA_KEY_BRAND: String = "brand"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(android.R.style.Theme_Translucent_NoTitleBar)

        HostComponentProvider.getHostComponent().inject(this)

        val intentData = intent.data

        // A URI in the redirect scheme means the browser has returned; anything else is a fresh
        // start that needs the email and brand extras.
        if (intentData != null && "com.mail.androidcloud.redirect" == intentData.scheme) {
            setMultiFactorIntentFilterState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
            startLoginActivity()
        } else {
            startMfaWebFlow()
        }
    }

    private fun startMfaWebFlow() {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            val email: String? = bundle.getString(EXTRA_KEY_EMAIL)
            val brand: String? = bundle.getString(EXTRA_KEY_BRAND)
            if (email != null && brand != null) {
                setMultiFactorIntentFilterState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                val url: Uri = oAuth2LoginController.createAuthorizationUrl(REDIRECT_URI, brand, email)
                customTabsLauncher.launch(url, this)
                finish()
            }
        }
    }

    private fun startLoginActivity() {
        val loginIntent = Intent(this, AuthActivity::class.java)
        loginIntent.data = intent.data
        // Clears activities above an existing AuthActivity in the task, so the redirect returns to
        // it rather than stacking another copy on top.
        loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        finish()
        startActivity(loginIntent)
    }

    private fun setMultiFactorIntentFilterState(state: Int) {
        val componentName = ComponentName(
            "com.meltarix.portal.android.onlinestorage.mailcom",
            "com.meltarix.portal.android.onlinestorage.mailcom.MfaRedirectReceiverActivity"
        )
        // DONT_KILL_APP keeps the app process running while the component state changes.
        packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP)
    }
}
