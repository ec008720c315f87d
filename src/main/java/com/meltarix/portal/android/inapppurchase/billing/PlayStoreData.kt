/*
 * Bundles the Play Store SKU details and the purchased SKU strings into one data-class value.
 */
package com.meltarix.portal.android.inapppurchase.billing

import com.android.billingclient.api.SkuDetails

internal data class PlayStoreData(val skuDetails: List<SkuDetails>, val purchasedSKUs: List<String>)
