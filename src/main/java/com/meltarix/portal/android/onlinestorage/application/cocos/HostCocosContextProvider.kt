/*
 * Converts a SimpleHostAccount into the Cocos Account that the generic context provider needs, and
 * passes the device class, accounts and package data straight to that superclass. The account gets
 * its brand from the host account's brand id, its hashed account id, and a Paymail flag that is
 * always false.
 */
package com.meltarix.portal.android.onlinestorage.application.cocos

import android.content.pm.PackageInfo
import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.cocos.model.context.AccountBuilder
import com.meltarix.portal.android.cocos.model.context.types.AccountBrand
import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount
import com.meltarix.portal.android.onlinestorage.config.cocos.GenericCocosContextProvider
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation

class HostCocosContextProvider constructor(
    deviceClass: String,
    accounts: Array<SimpleHostAccount>,
    packageInfo: PackageInfo?,
    packageInformation: PackageInformation
) : GenericCocosContextProvider<SimpleHostAccount>(deviceClass, accounts, packageInfo, packageInformation) {

    override fun getCocosAccount(account: SimpleHostAccount): Account {
        return AccountBuilder().apply {
            setBrand(getAccountBrand(account))
            setHashedAccountId(account.hashedAccountId)
            // Host accounts are never reported as Paymail, whatever the account holds.
            setIsPaymail(false)
        }.build()
    }

    private fun getAccountBrand(currentAccount: SimpleHostAccount): AccountBrand {
        // Brand ids are compared by value against the five known Brand ids, and any other id maps
        // to UNKNOWN instead of failing.
        return when (currentAccount.brand) {
            Brand.WEBDE.id -> AccountBrand.WEBDE
            Brand.MAILCOM.id -> AccountBrand.MAILCOM
            Brand.EUE.id -> AccountBrand.EUE
            Brand.GMXNET.id -> AccountBrand.GMXNET
            Brand.GMXCOM.id -> AccountBrand.GMXCOM
            else -> AccountBrand.UNKNOWN
        }
    }
}
