/*
 * Combines the host's live account list with one stored id. getSelectedAccount looks that id up in
 * a fresh listing on every call and falls back to the first account. The host's onAccountAdded and
 * onAccountRemoved calls set or clear the id. Apart from the preferences nothing is cached, so
 * results follow the host's list as it is at that moment.
 */
package com.meltarix.portal.android.onlinestorage.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts the module works with: the host's accounts, in the host's order, and which of them
 * is selected. The selection is kept in the preferences file "OnlineStorageAccountManager".
 */
public class OnlineStorageAccountManager {

    private static final String PREFERENCES_NAME = "OnlineStorageAccountManager";
    /**
     * Holds the uuid of the selected account; renaming the file or the key loses the selection on
     * existing installs.
     */
    private static final String KEY_SELECTED_ACCOUNT = "selected_account_id";

    private final HostApi hostApi;
    private final SharedPreferences preferences;

    public OnlineStorageAccountManager(Context context, HostApi hostApi) {
        this.hostApi = hostApi;
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds new wrappers on each call, in the order the host's collection iterates; the result is
     * a fresh ArrayList that the caller may change.
     */
    public List<OnlineStorageAccount> getListOfAccounts() {
        List<OnlineStorageAccount> accounts = new ArrayList<>();
        for (HostAccount hostAccount : hostApi.getAccountsList()) {
            accounts.add(new OnlineStorageAccount(hostAccount));
        }
        return accounts;
    }

    /**
     * The first of the host's accounts, or null when there is none.
     */
    @Nullable
    public OnlineStorageAccount getDefaultAccount() {
        List<OnlineStorageAccount> accounts = getListOfAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * The selected account; the default account when none is selected or the selected one is
     * gone.
     */
    @Nullable
    public OnlineStorageAccount getSelectedAccount() {
        // A null id, meaning nothing is selected, matches no account, because equals is called on
        // each account's value.
        String selectedId = preferences.getString(KEY_SELECTED_ACCOUNT, null);
        for (OnlineStorageAccount account : getListOfAccounts()) {
            if (account.getAccountId().getValue().equals(selectedId)) {
                return account;
            }
        }
        // A stale stored id is left in place here; only onAccountRemoved clears it.
        return getDefaultAccount();
    }

    public void setSelectedAccount(AccountId accountId) {
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getSelectedAccount already sees the new id.
        preferences.edit().putString(KEY_SELECTED_ACCOUNT, accountId.getValue()).apply();
    }

    /**
     * The host calls this once it lists a newly signed-in account: the module switches to it.
     */
    public void onAccountAdded(HostAccount hostAccount) {
        setSelectedAccount(new AccountId(hostAccount.getUuid()));
    }

    /**
     * The host calls this once it no longer lists the account (and before it posts
     * AccountRemovedEvent). A removed selected account is unselected, so the default account takes
     * its place.
     */
    public void onAccountRemoved(String accountId) {
        // Removing an account other than the selected one leaves the selection alone; accountId
        // must not be null, because equals is called on it.
        if (accountId.equals(preferences.getString(KEY_SELECTED_ACCOUNT, null))) {
            preferences.edit().remove(KEY_SELECTED_ACCOUNT).apply();
        }
    }
}
