/*
 * Receives purchase-button presses from the product cards, with store details rebuilt from the
 * product.
 */
package com.meltarix.portal.android.inapppurchase.ui

import com.android.billingclient.api.SkuDetails

/**
 * Told when the purchase button of a product page is pressed; skuDetails is null when the product
 * has no store details.
 */
interface ProductCallback {
    fun onPurchaseClick(skuDetails: SkuDetails?)
}
