/*
 * Names the login failure reasons; LoginPresenter sends USE_AUTHORIZATION_CODE_GRANT into the MFA
 * flow instead of showing an error message.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

/**
 * Why a login failed. LoginPresenter turns each type into the message shown to the user.
 */
public enum LoginErrorType {
    ACCOUNT_MISMATCH,
    NETWORK_ERROR,
    GENERIC_ERROR,
    SSL_CERTIFICATE_ERROR,
    SSL_HANDSHAKE_ERROR,
    USER_LOCKED,
    WRONG_CREDENTIALS,
    IP_BLOCKED,
    USE_AUTHORIZATION_CODE_GRANT
}
