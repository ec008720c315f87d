/*
 * Read-only account data the host supplies; modules wrap it in OnlineStorageAccount, which uses
 * getUuid as the account id.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

import android.accounts.Account;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * An account of the host app as modules see it.
 */
public interface HostAccount {

    /**
     * The value that AccountId wraps and that OnlineStorageAccountManager stores as the selected
     * account.
     */
    String getUuid();

    String getHashedAccountId();

    /**
     * 1 when the user opted out of tracking.
     */
    int getOptOutFlag();

    Set<Capability> getCapabilities();

    String getLoginName();

    /**
     * @deprecated accounts sign in with OAuth2; the token comes from the Android account.
     */
    @Deprecated
    String getLoginToken();

    /**
     * Annotated nullable, so callers must handle an account that has none.
     */
    @Nullable
    String getRestServiceId();

    String getFirstName();

    String getLastName();

    String getUasHost();

    /**
     * The brand id, as {@link com.meltarix.portal.android.lib.brand.Brand} numbers them.
     */
    int getBrand();

    /**
     * The Android account that holds this account's refresh token; created when missing.
     */
    Account getAndroidAccount();

    String getMobileContextEndpoint();
}
