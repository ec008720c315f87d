/*
 * Extracts the authorization code from a redirect URI, accepting it only when its state parameter
 * equals the state that CodeVerifierUtil stored for the last verifier.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa

import android.net.Uri

class RedirectUriParser(private val codeVerifierUtil: CodeVerifierUtil) {

    @Throws(AuthorizationCodeGrantException::class)
    fun extractAuthorizationCode(uri: Uri): String {
        if ("com.mail.androidcloud.redirect" != uri.scheme) {
            throw IllegalArgumentException("Wrong uri scheme: " + uri.scheme)
        }

        val state: String? = uri.getQueryParameter("state")
        // A missing or mismatched state, or a response with neither code nor error, falls through
        // to the state_error exception.
        if (state != null && state == codeVerifierUtil.lastState) {
            val code = uri.getQueryParameter("code")
            if (code != null) {
                return code
            }

            val errorDescription = uri.getQueryParameter("error")
            if (errorDescription != null) {
                throw AuthorizationCodeGrantException(errorDescription)
            }
        }
        throw AuthorizationCodeGrantException("state_error")
    }
}
