/*
 * Thin wrapper over a HostAccount that reads through to it on every call, so it holds no copy of
 * its own; OnlineStorageAccountManager creates fresh ones for each listing.
 */
package com.meltarix.portal.android.onlinestorage.account;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

/**
 * The module's view of one of the host's accounts.
 */
public class OnlineStorageAccount {

    private final HostAccount hostAccount;

    public OnlineStorageAccount(HostAccount hostAccount) {
        this.hostAccount = hostAccount;
    }

    /**
     * A new AccountId on each call, equal to the others by value.
     */
    public AccountId getAccountId() {
        return new AccountId(hostAccount.getUuid());
    }

    public String getLoginName() {
        return hostAccount.getLoginName();
    }

    public int getBrand() {
        return hostAccount.getBrand();
    }

    /**
     * 1 when the user opted out of tracking; read anew from the host account on each call.
     */
    public Integer getOptOutFlag() {
        // The int is boxed, so the result is never null.
        return hostAccount.getOptOutFlag();
    }

    public HostAccount toHostAccount() {
        return hostAccount;
    }
}
