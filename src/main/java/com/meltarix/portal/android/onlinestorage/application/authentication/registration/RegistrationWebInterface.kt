/*
 * Only @JavascriptInterface methods are reachable from the page, and the WebView calls them on its
 * own background thread, so the callback does not run on the main thread.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.registration

import android.webkit.JavascriptInterface

/**
 * Bridge the registration page calls when an account was created, as
 * `MaM_Mail_App.registrationFinished(username, password)`. Values the page leaves out arrive as
 * empty strings.
 */
class RegistrationWebInterface(private val callback: (username: String, password: String) -> Unit) {

    @JavascriptInterface
    fun registrationFinished(username: String?, password: String?) {
        callback(username ?: "", password ?: "")
    }
}
