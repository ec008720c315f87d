package com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa

/**
 * The MFA redirect carried no usable authorization code: the message is the server's error, or
 * "state_error" when the state did not match.
 */
class AuthorizationCodeGrantException(message: String) : Exception(message)
