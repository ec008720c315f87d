package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AccountBrand

/**
 * An account of the client, built by [AccountBuilder].
 */
data class Account(
    val hashedAccountId: String,
    val brand: AccountBrand,
    val isPaymail: Boolean,
    val properties: MutableMap<String, Any>
)
