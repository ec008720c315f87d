/*
 * Checked exception whose toBundle packs its error code and message under AccountManager's error
 * keys. A failed request can then be answered with that Bundle directly.
 */
package com.meltarix.portal.android.lib.authenticator;

import android.accounts.AccountManager;
import android.os.Bundle;

/**
 * A failed token request of the account authenticator, with the AccountManager error code to
 * answer it with.
 */
public class AuthenticationException extends Exception {

    private final int errorCode;

    public AuthenticationException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The error result that AccountManager hands to the caller.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        // A null message is stored as a null string.
        bundle.putString(AccountManager.KEY_ERROR_MESSAGE, getMessage());
        return bundle;
    }
}
