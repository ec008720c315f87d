/*
 * Builds the settings the CoCos library needs for a request: three string resources for the
 * endpoint, bundle id and header, a user agent from the system, and a context describing the app,
 * the device and the accounts. The create factory assembles that context through
 * HostCocosContextProvider before the constructor runs.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos

import android.content.Context
import android.content.pm.PackageManager
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.cocos.model.context.CocosContext
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.R
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount
import com.meltarix.portal.android.onlinestorage.application.cocos.HostCocosContextProvider
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation

/**
 * How this app asks CoCos: endpoint, bundle id and X-UI-APP header from the app's settings
 * (R.string.cocos_endpoint_url, cocos_bundle_id, cocos_x_ui_app), in the context of this app,
 * this device and the host's accounts.
 */
class AppCocosConfiguration(
    context: Context,
    override val cocosContext: CocosContext
) : CocosConfiguration {

    override val cocosEndpointUrl: String = context.getString(R.string.cocos_endpoint_url)
    override val cocosBundleId: String = context.getString(R.string.cocos_bundle_id)
    override val xUiAppHeader: String = context.getString(R.string.cocos_x_ui_app)
    /**
     * Falls back to Android when the http.agent system property is not set.
     */
    override val defaultUserAgent: String = System.getProperty("http.agent") ?: "Android"

    companion object {
        @JvmStatic
        fun create(context: Context, hostApi: HostApi): AppCocosConfiguration {
            // Only accounts of type SimpleHostAccount are passed on; other account types are
            // dropped.
            val accounts = hostApi.accountsList.filterIsInstance<SimpleHostAccount>().toTypedArray()
            // A smallest width of 600dp or more counts as a tablet, for example 800dp, while a
            // phone at 411dp is Phone. Smallest width does not change with rotation, so neither
            // does the class.
            val deviceClass = if (context.resources.configuration.smallestScreenWidthDp >= 600) "Tablet" else "Phone"
            // A failed package lookup passes null package info to the provider instead of
            // throwing.
            val packageInfo = try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            val provider = HostCocosContextProvider(deviceClass, accounts, packageInfo, PackageInformation(context))
            return AppCocosConfiguration(context, provider.cocosContext)
        }
    }
}
