/*
 * Logs in with the given credentials through `OAuth2LoginController`, then turns the result into a
 * stored account. It finds or creates the host account for the email, stores the encrypted refresh
 * token on the Android account, reports the account as created, checks the alias, and downloads
 * data. The steps run in that order on one account object. Retrieval and encryption failures
 * remove the account only if it is not listed, while an alias failure deletes it through the
 * manager.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;

import com.meltarix.portal.android.lib.authenticator.EncryptHelper;
import com.meltarix.portal.android.lib.commands.Command;
import com.meltarix.portal.android.lib.commands.CommandException;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.account.AndroidAccountInteractor;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiDataDownloader;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.helpers.LoginAliasChecker;

import java.security.GeneralSecurityException;

public class LoginCommand implements Command<SimpleHostAccount> {

    private final HostAccountManager accountManager;
    private final Context context;
    private final OAuth2LoginController loginController;
    private final SmartCredentials credentials;
    private final EncryptHelper encryptHelper;
    private final MobsiDataDownloader mobsiDataDownloader;


    /**
     * May be null; the alias check is then skipped.
     */
    private final LoginAliasChecker loginAliasChecker;


    public LoginCommand(HostAccountManager accountManager, SmartCredentials credentials, Context context, OAuth2LoginController loginController, MobsiDataDownloader mobsiDataDownloader, LoginAliasChecker loginAliasChecker) {
        this.accountManager = accountManager;
        this.credentials = credentials;
        this.loginController = loginController;
        this.context = context;
        this.mobsiDataDownloader = mobsiDataDownloader;
        this.loginAliasChecker = loginAliasChecker;
        this.encryptHelper = EncryptHelper.getInstance(context.getApplicationContext());
    }

    @Override
    public SimpleHostAccount doCommand() throws CommandException {
        // If this call throws, no account has been looked up, created or stored yet.
        OAuth2LoginController.BrandTokenPair brandTokenPair = loginController.loginAccount(credentials);

        SimpleHostAccount hostAccount = createNewOAuthAccount(brandTokenPair.getBrand());
        try {
            // The token is stored first, so the account already holds it when `onAccountCreated`
            // runs.
            storeRefreshToken(hostAccount.getAndroidAccountConsideringWorkaround(), brandTokenPair.getToken());
            accountManager.onAccountCreated(hostAccount);

            handleAliasCheck(hostAccount);

            mobsiDataDownloader.downloadMobsiDataRespectingBrandCapability();
        } catch (AndroidAccountInteractor.AndroidAccountRetrievalException e) {
            // Only an account made by this login is removed; a listed one that was reused stays.
            if (accountManager.getAccount(hostAccount.getUuid()) == null) {
                hostAccount.delete();
            }
            throw e;
        } catch (GeneralSecurityException e) {
            if (accountManager.getAccount(hostAccount.getUuid()) == null) {
                hostAccount.delete();
            }
            throw new RuntimeException(e);
        }
        return hostAccount;
    }

    /**
     * A checker failure and a false result both delete the account by UUID before throwing,
     * whether the account was new or reused; a false result becomes a `LoginException` with
     * `ACCOUNT_MISMATCH`.
     */
    private void handleAliasCheck(SimpleHostAccount hostAccount) throws CommandException {
        if (loginAliasChecker != null) {
            final boolean hasMatchingAliasForAccount;
            try {
                hasMatchingAliasForAccount = loginAliasChecker.hasMatchingAlias(credentials, hostAccount.getUuid());
            } catch (CommandException e) {
                accountManager.deleteAccount(hostAccount.getUuid());
                throw e;
            }
            if (!hasMatchingAliasForAccount) {
                accountManager.deleteAccount(hostAccount.getUuid());
                throw new LoginException(LoginErrorType.ACCOUNT_MISMATCH);
            }
        }
    }

    @SuppressWarnings("deprecation")
    void storeRefreshToken(Account androidAccount, String refreshToken) throws GeneralSecurityException {
        final String encryptedRefreshToken = encryptHelper.encryptBase64Unsafe(refreshToken);
        AccountManager.get(context).setUserData(androidAccount, "refresh_token", encryptedRefreshToken);
    }

    @SuppressLint("ApplySharedPref")
    SimpleHostAccount createNewOAuthAccount(int brand) {
        String accountType = context.getString(R.string.account_type);

        Account androidAccount = new Account(credentials.getEmailAddress(), accountType);

        SimpleHostAccount hostAccount = accountManager.getHostAccountByAndroidAccount(androidAccount);

        if (hostAccount == null) {
            hostAccount = accountManager.addNewAccount(brand, credentials.getEmailAddress());
        }
        return hostAccount;
    }
}
