/*
 * Keeps the ordered list of host accounts in memory and persists it as a comma-joined string of
 * uuids in a private preferences file. loadAccountsFromPrefs turns each uuid back into a
 * SimpleHostAccount. New accounts come from addNewAccount and enter the list only through
 * onAccountCreated, which persists the list and then notifies the online storage account manager.
 * deleteAccount walks the reverse path: token revocation, removal of the Android account and data,
 * the list update, notification and an EventBus post. The list is guarded by this object's lock,
 * while network work and calls into other components run outside it.
 */
package com.meltarix.portal.android.onlinestorage.application.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.account.events.AccountRemovedEvent;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.OAuth2LoginController;
import com.meltarix.portal.android.onlinestorage.application.data.AppDataCleaner;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The host app's list of accounts. Each account keeps its own data in SimpleHostAccount's
 * preferences; this class keeps the ordered list of their uuids.
 */
public class HostAccountManager {

    private static final String PREFERENCES = "HostAccountManager";
    private static final String PREF_ACCOUNT_UUIDS = "ACCOUNT_UUIDS";
    /**
     * Random uuids contain no comma, so joining and splitting round-trips; for example, [a, b] is
     * stored as "a,b" and split back into two entries.
     */
    private static final String UUID_SEPARATOR = ",";

    private final Context context;
    private final ModuleApi fileModule;
    private final OAuth2LoginController oAuth2LoginController;
    private final AppDataCleaner appDataCleaner;
    /**
     * Insertion order; the first entry is the one deleteAccount offers to continue with.
     */
    private final List<SimpleHostAccount> accounts = new ArrayList<>();

    public HostAccountManager(Context context, ModuleApi fileModule, OAuth2LoginController oAuth2LoginController, AppDataCleaner appDataCleaner) {
        this.context = context;
        this.fileModule = fileModule;
        this.oAuth2LoginController = oAuth2LoginController;
        this.appDataCleaner = appDataCleaner;
    }

    public synchronized void loadAccountsFromPrefs() {
        // Cleared first, so a reload replaces the list instead of appending duplicates.
        accounts.clear();
        String uuids = getPreferences().getString(PREF_ACCOUNT_UUIDS, "");
        // An unset key gives an empty string, which splits into no pieces; the isEmpty check skips
        // empty pieces such as the middle of "a,,b".
        for (String uuid : TextUtils.split(uuids, UUID_SEPARATOR)) {
            if (!uuid.isEmpty()) {
                accounts.add(new SimpleHostAccount(context, uuid));
            }
        }
    }

    /**
     * A copy, so callers may delete accounts while iterating it.
     */
    public synchronized List<SimpleHostAccount> getListOfAccounts() {
        return new ArrayList<>(accounts);
    }

    @Nullable
    public synchronized SimpleHostAccount getAccount(String uuid) {
        for (SimpleHostAccount account : accounts) {
            if (account.getUuid().equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Matches by name, ignoring surrounding whitespace, because an OS account may have been
     * created with a trailing space.
     */
    @Nullable
    public synchronized SimpleHostAccount getHostAccountByAndroidAccount(Account androidAccount) {
        // Accounts of any other type never match, even when the name is equal.
        if (!context.getString(R.string.account_type).equals(androidAccount.type)) {
            return null;
        }
        String name = androidAccount.name.trim();
        for (SimpleHostAccount account : accounts) {
            if (account.getUnifiedLoginName().trim().equals(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Creates the account's data but does not list it; onAccountCreated does that once the login
     * has stored its token.
     */
    public SimpleHostAccount addNewAccount(int brand, String loginName) {
        // A fresh random uuid, so two logins with the same name still get separate data.
        return new SimpleHostAccount(context, UUID.randomUUID().toString(), brand, loginName);
    }

    /**
     * Lists and persists the account and makes the file module switch to it. An account that is
     * already listed (a repeated login) is left as it is.
     */
    public void onAccountCreated(SimpleHostAccount account) {
        synchronized (this) {
            // Checked and added under one lock, so two concurrent calls for the same account list
            // it only once.
            if (getAccount(account.getUuid()) != null) {
                return;
            }
            accounts.add(account);
            persist();
        }
        // Reached only for a newly listed account, after the list is persisted and outside the
        // lock, so a repeated login does not notify twice.
        ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().onAccountAdded(account);
    }

    /**
     * Revokes the refresh token, removes the Android account and the account's data, drops it
     * from the list and tells the file module. When it was the last account, all app data is
     * cleaned.
     *
     * @return the uuid of the account to continue with, or null if none is left
     */
    @Nullable
    public String deleteAccount(String uuid) {
        SimpleHostAccount account;
        boolean lastAccountRemoved;
        synchronized (this) {
            account = getAccount(uuid);
            if (account == null) {
                Timber.w("No account %s to delete", uuid);
                // An unknown uuid deletes nothing but still answers with the account to continue
                // with, or null when the list is empty.
                return accounts.isEmpty() ? null : accounts.get(0).getUuid();
            }
        }
        // The token is read from the Android account, so it is revoked before that account goes.
        // Without an Android account there is no token, and asking for it would create the account.
        if (hasAndroidAccount(account)) {
            revokeRefreshToken(account);
        }
        // These steps run outside the lock, so other threads still see the account in the list
        // until it is removed below.
        AndroidAccountInteractor.deleteAndroidAccount(context, account);
        account.delete();
        String nextAccountId;
        synchronized (this) {
            accounts.remove(account);
            persist();
            lastAccountRemoved = accounts.isEmpty();
            // Computed under the same lock as the removal, so it reflects this deletion; for
            // example, deleting a from [a, b] returns b's uuid, and deleting from [a] returns
            // null.
            nextAccountId = lastAccountRemoved ? null : accounts.get(0).getUuid();
        }
        // The file module drops its selection of the account; then the screens hear of it.
        ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().onAccountRemoved(uuid);
        EventBus.getDefault().post(new AccountRemovedEvent());
        if (lastAccountRemoved) {
            // Runs after the event is posted, so subscribers are told before the data is cleaned.
            appDataCleaner.clean();
        }
        return nextAccountId;
    }

    /**
     * Deletes the host accounts whose Android account was removed outside the app.
     */
    public void removeAccountsWithoutAndroidAccount() {
        AndroidAccountInteractor.cleanUpAccountsNonMatchingWithAndroid(context, this);
    }

    private boolean hasAndroidAccount(SimpleHostAccount account) {
        // Both names are trimmed, the same rule as getHostAccountByAndroidAccount.
        String name = account.getUnifiedLoginName().trim();
        for (Account androidAccount : AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type))) {
            if (androidAccount.name.trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Best effort. The request runs on an io thread, so this may also be called on the main
     * thread, and it waits for the answer.
     */
    private void revokeRefreshToken(SimpleHostAccount account) {
        try {
            // blockingAwait rethrows the action's failure as a RuntimeException, which is caught
            // below so the deletion goes on.
            Completable.fromAction(() -> oAuth2LoginController.deleteRefreshToken(account))
                    .subscribeOn(Schedulers.io())
                    .blockingAwait();
        } catch (RuntimeException e) {
            Timber.w(e, "Could not revoke the refresh token of %s", account.getUuid());
        }
    }

    @SuppressLint("ApplySharedPref")
    private void persist() {
        List<String> uuids = new ArrayList<>();
        for (SimpleHostAccount account : accounts) {
            uuids.add(account.getUuid());
        }
        // commit writes synchronously, unlike apply, so the stored list is on disk when persist
        // returns; the lint suppression covers that choice.
        getPreferences().edit().putString(PREF_ACCOUNT_UUIDS, TextUtils.join(UUID_SEPARATOR, uuids)).commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
