/*
 * Read-only settings for the CoCos client. Because they are properties without setters, each
 * implementation decides whether a read returns a fixed value or a current one.
 */
package com.meltarix.portal.android.cocos

import com.meltarix.portal.android.cocos.model.context.CocosContext

/**
 * Where and as whom a client asks CoCos: the endpoint, the bundle id of the app, the X-UI-APP
 * header, the default user agent and the context sent with each lookup.
 */
interface CocosConfiguration {
    val cocosEndpointUrl: String
    val cocosBundleId: String
    val xUiAppHeader: String
    val defaultUserAgent: String
    val cocosContext: CocosContext
}
