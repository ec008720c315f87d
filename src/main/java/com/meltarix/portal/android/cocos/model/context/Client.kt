/*
 * Combines device, app and accounts into the client part of the context.
 */
package com.meltarix.portal.android.cocos.model.context

data class Client(
    val device: Device,
    val app: App,
    val accounts: MutableList<Account>
)
