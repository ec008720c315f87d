/*
 * Maps a host account's unified login name to an Android account of the app's account type. It
 * looks the account up in the system AccountManager and adds it with an empty password when none
 * exists. Lookup compares trimmed names, so an account stored under the login name plus one
 * trailing space also matches, and the optional workaround creates exactly that name when the
 * plain add is refused. Static helpers delete both name variants and drop host accounts that have
 * neither variant in the system. Failures surface as the unchecked
 * AndroidAccountRetrievalException after a breadcrumb and a handled-crash report.
 */
package com.meltarix.portal.android.onlinestorage.application.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.host.CrashReporter;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Handler for reading and creating/deleting an Android account.
 */
@SuppressWarnings("WeakerAccess")
public class AndroidAccountInteractor {

    /**
     * The constructor is package-private, so only this package creates instances; the type holds
     * no state.
     */
    AndroidAccountInteractor() {
        // Helper class
    }

    /**
     * Gets or creates an Android account that belongs to the given Context associated with the unified login name.
     *
     * @throws AndroidAccountRetrievalException when creating a missing Android account failed.
     */
    Account getAndroidAccount(Context context, String unifiedLoginName) throws AndroidAccountRetrievalException {
        return getOrCreateAndroidAccount(context, unifiedLoginName, false);
    }


    /**
     * Gets or creates an Android account, falling back to an account name with a trailing space
     * when adding the plain one fails.
     *
     * @throws AndroidAccountRetrievalException when creating the account failed, also with the workaround.
     */
    Account getAndroidAccountConsideringWorkaround(Context context, String unifiedLoginName) throws AndroidAccountRetrievalException {
        return getOrCreateAndroidAccount(context, unifiedLoginName, true);
    }

    private Account getOrCreateAndroidAccount(Context context, String unifiedLoginName,
                                              boolean addAccountWorkaroundForGalaxyNote3)
            throws AndroidAccountRetrievalException {

        // This is a plain Account object built from name and type; it exists in the OS only if the
        // lookup below finds it.
        Account account = getShallowAndroidAccount(context, unifiedLoginName);
        AccountManager accountManager = AccountManager.get(context);
        Account osAccount = fetchAndroidAccountFromOs(context, accountManager, account);

        // Only a missing account triggers creation; an existing one, possibly with a trailing
        // space, is returned as found.
        if (osAccount == null) {
            Timber.w("There was no android account available, let's try to create one");
            CrashReporter crashReporter = ComponentProvider.getApplicationComponent().getCrashReporter();
            try {
                // addAccountExplicitly returns false when the account could not be added, for
                // example when it already exists. With the workaround flag set, the trailing-space
                // name is tried instead of failing.
                if (accountManager.addAccountExplicitly(account, "", null)) {
                    Timber.w("Android account is created nicely");
                    osAccount = account;
                } else if (addAccountWorkaroundForGalaxyNote3) {
                    osAccount = createAccountWithTrailingSpace(context, accountManager, unifiedLoginName);
                } else {
                    Timber.e("Failed to add android account");
                    throw new AndroidAccountRetrievalException("Adding android account failed.");
                }
            } catch (SecurityException e) {
                addAccountRelatedBreadcrumbWithAdditionalInfo(context, accountManager, true, false);
                crashReporter.submitHandledCrash(e, "Account creation failed");
                throw new AndroidAccountRetrievalException("Account creation failed: " + e.getMessage());
            } catch (Exception e) {
                addAccountRelatedBreadcrumbWithAdditionalInfo(context, accountManager, false, false);
                crashReporter.submitHandledCrash(e, "Adding android account failed. Unknown reasons");
                throw e;
            }
        }
        return osAccount;
    }

    private Account createAccountWithTrailingSpace(Context context, AccountManager accountManager, String unifiedLoginName) throws AndroidAccountRetrievalException {
        Timber.w("Trying to add an android account with trailing space");
        // This is the same name with one space appended; because lookup trims names, later calls
        // find this account through the plain login name.
        Account accountWithTrailingSpace = getShallowAndroidAccountWithTrailingSpace(context, unifiedLoginName);
        if (accountManager.addAccountExplicitly(accountWithTrailingSpace, "", null)) {
            Timber.w("Android account with trailing spaces is created nicely");
            return accountWithTrailingSpace;
        }
        Timber.e("Failed to add android account with trailing space");
        throw new AndroidAccountRetrievalException("Adding android account with workaround failed.");
    }

    /**
     * Removes both name variants, since either may have been created. The callbacks are null and
     * the returned futures are ignored, so this does not wait for removal.
     */
    static void deleteAndroidAccount(Context context, SimpleHostAccount hostAccount) {
        AccountManager accountManager = AccountManager.get(context);
        accountManager.removeAccount(getShallowAndroidAccount(context, hostAccount.getUnifiedLoginName()), null, null, null);
        accountManager.removeAccount(getShallowAndroidAccountWithTrailingSpace(context, hostAccount.getUnifiedLoginName()), null, null, null);
    }

    static void cleanUpAccountsNonMatchingWithAndroid(Context context, HostAccountManager accountManager) {

        // The list is copied because deleteAccount inside the loop may change the manager's own
        // list.
        List<SimpleHostAccount> accountsHostApp = new ArrayList<>(accountManager.getListOfAccounts());

        AccountManager accountManagerAndroid = AccountManager.get(context);
        String accountType = context.getString(R.string.account_type);
        // The OS accounts go into a set for contains checks; Account equality compares both name
        // and type.
        Set<Account> androidAccounts = new HashSet<>(Arrays.asList(accountManagerAndroid.getAccountsByType(accountType)));

        for (SimpleHostAccount account : accountsHostApp) {

            // These are exact-name checks, unlike the trimmed match used on lookup, so each host
            // account is tested against both the plain name and the trailing-space name.
            boolean noAndroidAccountForLoginName = !androidAccounts.contains(getShallowAndroidAccount(context, account.getUnifiedLoginName()));
            boolean noAndroidAccountForLoginNameWithTrailingSpace = !androidAccounts.contains(getShallowAndroidAccountWithTrailingSpace(context, account.getUnifiedLoginName()));

            // A host account is deleted only when neither name variant is present in the OS.
            if (noAndroidAccountForLoginName && noAndroidAccountForLoginNameWithTrailingSpace) {
                Timber.d("Account for %s is missing - removing account.", account.getHashedAccountId());
                accountManager.deleteAccount(account.getUuid());
            } else {
                Timber.d("Account for %s never existed or still exists", account.getHashedAccountId());
            }
        }
    }

    private static Account getShallowAndroidAccount(Context context, String unifiedLoginName) {
        String accountType = context.getString(R.string.account_type);
        return new Account(unifiedLoginName, accountType);
    }

    private static Account getShallowAndroidAccountWithTrailingSpace(Context context, String unifiedLoginName) {
        String accountType = context.getString(R.string.account_type);
        return new Account(unifiedLoginName + " ", accountType);
    }

    /**
     * Collects the context, account type, thread, OS account count and both flags as strings for
     * the crash breadcrumb.
     */
    private void addAccountRelatedBreadcrumbWithAdditionalInfo(Context context, AccountManager accountManager, boolean securityException, boolean accountWorkarounded) {
        String accountType = context.getString(R.string.account_type);
        int numberOfAccounts = accountManager.getAccountsByType(accountType).length;
        Map<String, String> more = new HashMap<>();
        more.put("context", context + "");
        more.put("accountType", accountType);
        more.put("Thread", Thread.currentThread() + "");
        more.put("Number of accounts", numberOfAccounts + "");
        more.put("Is security ex", securityException + "");
        more.put("Tried workaround", accountWorkarounded + "");
        GenericBreadcrumb breadcrumb = new GenericBreadcrumb("Nasty account creation trouble", "context", more);
        CrashInfo.addBreadcrumb(breadcrumb);
    }

    @Nullable
    private Account fetchAndroidAccountFromOs(Context context, AccountManager accountManager, Account account) {
        String accountType = context.getString(R.string.account_type);
        for (Account accountFromOs : accountManager.getAccountsByType(accountType)) {
            // Trimming both sides makes a name and the same name with a trailing space match; the
            // first OS account of this type whose trimmed name equals the trimmed login name is
            // returned.
            if (TextUtils.equals(account.name.trim(), accountFromOs.name.trim())) {
                return accountFromOs;
            }
        }

        return null;
    }

    /**
     * The exception is unchecked, so it need not be declared, even though the methods above list
     * it in their throws clauses.
     */
    public static class AndroidAccountRetrievalException extends RuntimeException {
        AndroidAccountRetrievalException(String detailMessage) {
            super(detailMessage);
        }
    }
}
