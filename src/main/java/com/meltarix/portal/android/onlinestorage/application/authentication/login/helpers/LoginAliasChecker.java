/*
 * Looks up the stored account by UUID through HostAccountManager and compares its login name with
 * the address in the SmartCredentials the login used. LoginPresenter hands it to LoginCommand and
 * may hand null.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.helpers;

import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.SmartCredentials;

/**
 * Checks after a login that the account it was stored under is the one for the address the user
 * logged in with.
 */
public class LoginAliasChecker {

    private final HostAccountManager hostAccountManager;

    public LoginAliasChecker(HostAccountManager hostAccountManager) {
        this.hostAccountManager = hostAccountManager;
    }

    /**
     * Addresses are compared without regard to case and surrounding whitespace.
     *
     * @throws CommandException when the account is not listed
     */
    public boolean hasMatchingAlias(SmartCredentials credentials, String accountUuid) throws CommandException {
        SimpleHostAccount account = hostAccountManager.getAccount(accountUuid);
        // A missing account throws instead of returning false, so callers can tell an unknown
        // account from a mismatch.
        if (account == null) {
            throw new CommandException("No account " + accountUuid + " to check the login alias of");
        }
        return account.getLoginName().trim().equalsIgnoreCase(credentials.getEmailAddress().trim());
    }
}
