/*
 * Finds the first Android account of a fixed account type and offers it for login only if no host
 * account already has its trimmed name as login name. In that case the password is read from
 * AccountManager and returned together with the name; otherwise the result is null. Any further
 * accounts of that type are ignored.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin

import android.accounts.AccountManager

import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager

class MagicLoginAccountExtractor(private val androidAccountManager: AccountManager) {

    fun getAccountToLogin(hostAccountManager: HostAccountManager): MagicLoginAccountCredentials? {
        val knownAccounts = androidAccountManager.getAccountsByType("de.einsundeins.Account")

        if (knownAccounts.isNotEmpty()) {
            val emailAddress = knownAccounts.first().name.trim()
            // If any existing host account matches the name, it is treated as already added and
            // nothing is offered.
            val isNewAccount = hostAccountManager.listOfAccounts.none {
                StringUtils.areEqual(it.loginName, emailAddress)
            }

            if (isNewAccount) {
                val password = androidAccountManager.getPassword(knownAccounts.first())
                return MagicLoginAccountCredentials(emailAddress, password)
            }
        }
        return null
    }
}
