/*
 * Implemented by the host and obtained through HostApi.getModuleAccountEvents; modules report
 * token expiry and ask for account deletion through it.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host;

import android.app.Activity;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

/**
 * Account events a module hands to the host, which owns the accounts.
 */
public interface ModuleAccountEvents {

    /**
     * The account's token is no longer accepted: the host asks the user to sign in again.
     */
    void onTokenExpired(Activity activity, HostAccount hostAccount, int messageId);

    void deleteAccount(String accountId);
}
