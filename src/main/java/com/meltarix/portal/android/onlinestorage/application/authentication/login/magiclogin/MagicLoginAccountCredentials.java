/*
 * Pairs a device account's user name with an optional password; LoginPresenter logs in at once
 * when the password is non-empty and otherwise only fills in the name.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * An account found on the device that can be logged in without typing. Serializable, because
 * MagicLoginDialog keeps it in its arguments.
 */
public class MagicLoginAccountCredentials implements Serializable {

    /**
     * Kept fixed so serialized copies still read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String username;
    @Nullable
    private final String password;

    public MagicLoginAccountCredentials(String username, @Nullable String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
