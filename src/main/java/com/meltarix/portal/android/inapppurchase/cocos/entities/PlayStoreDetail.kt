package com.meltarix.portal.android.inapppurchase.cocos.entities

import kotlin.jvm.JvmOverloads

/**
 * originalJson is passed through unchanged as ProductEntity.originalSkuJson.
 */
data class PlayStoreDetail @JvmOverloads constructor(
    val description: String,
    val title: String,
    val price: String,
    val subscriptionPeriod: String,
    val freeTrialPeriod: String,
    val originalJson: String
)
