/*
 * Stand-in for the Play billing library's SkuDetails: parses Play's SKU JSON.
 */
package com.android.billingclient.api

import org.json.JSONObject

/**
 * Unlike Play billing's SkuDetails, this stub has no price in micros or currency code.
 */
class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val title: String get() = json.optString("title")
    val description: String get() = json.optString("description")
    val price: String get() = json.optString("price")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")
}
