/*
 * Assembles a CocosContext from the installed package's name and version, the build flavor as
 * brand, the default locale, the device's build data and one Account per element of the given
 * array. The getter recomputes everything on each read, so the locale and elapsed times are
 * current at the moment of the call. Subclasses supply only getCocosAccount, which the getter
 * calls once per account in array order.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos

import android.content.pm.PackageInfo
import android.os.Build
import com.meltarix.portal.android.cocos.model.context.Account
import com.meltarix.portal.android.cocos.model.context.CocosContext
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.onlinestorage.BuildConfig
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation
import java.util.Locale

/**
 * Builds the context a CoCos lookup is made in: this app (name, version, brand, language), this
 * device and the given accounts. Subclasses say how an account of theirs is described.
 *
 * @param deviceClass "Phone" or "Tablet"
 * @param packageInfo the installed package, for the times since install and update; null leaves
 * them out
 */
abstract class GenericCocosContextProvider<T>(
    private val deviceClass: String,
    private val accounts: Array<T>,
    private val packageInfo: PackageInfo?,
    private val packageInformation: PackageInformation
) {

    /**
     * Called once per array element on every read of cocosContext, and the results are added in
     * array order; an empty array yields a context without accounts.
     */
    abstract fun getCocosAccount(account: T): Account

    /**
     * Built anew on each read; the elapsed times are in milliseconds.
     */
    val cocosContext: CocosContext
        get() {
            // Read once, so language and country come from the same locale even if the default
            // changes during the build.
            val locale = Locale.getDefault()
            // One timestamp serves both elapsed times; e.g. installed at 1000, updated at 4000 and
            // now 10000 gives 9000 and 6000.
            val now = System.currentTimeMillis()
            // AppBrand.valueOf throws IllegalArgumentException when the upper-cased flavor names
            // no AppBrand constant, so every flavor needs one; Locale.ROOT keeps the upper-casing
            // independent of the device language.
            val builder = CocosContextBuilder()
                .setAppName(packageInformation.packageName)
                .setVersionName(packageInformation.versionName)
                .setVersionCode(packageInformation.versionCode)
                .setAppBrand(AppBrand.valueOf(BuildConfig.FLAVOR.uppercase(Locale.ROOT)))
                .setLanguage(locale.toLanguageTag())
                .setDebug(BuildConfig.DEBUG)
                .setDeviceType(deviceClass)
                .setOsVersion(Build.VERSION.SDK_INT)
                .setManufacturer(Build.MANUFACTURER)
                .setModel(Build.MODEL)
            // A language-only locale has an empty country, which is then left unset rather than
            // set to an empty string.
            if (locale.country.isNotEmpty()) {
                builder.setCountry(locale.country)
            }
            // Without package info, both elapsed times stay unset.
            packageInfo?.let {
                builder.setElapsedTimeSinceInstall(now - it.firstInstallTime)
                builder.setElapsedTimeSinceUpdate(now - it.lastUpdateTime)
            }
            accounts.forEach { builder.addAccount(getCocosAccount(it)) }
            return builder.build()
        }
}
