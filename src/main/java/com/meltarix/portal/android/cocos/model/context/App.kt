/*
 * Describes the running app in the lookup context. country and both elapsed times may be null, and
 * properties carries extra keys.
 */
package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

data class App(
    val appName: String,
    val appVersionName: String,
    val appVersionNameInt: Int,
    val appVersionCode: Int,
    val language: String,
    val country: String?,
    val appBrand: AppBrand,
    val isDebug: Boolean,
    val elapsedTimeSinceInstall: Long?,
    val elapsedTimeSinceUpdate: Long?,
    val numberOfAccounts: Int,
    val properties: MutableMap<String, Any>
)
