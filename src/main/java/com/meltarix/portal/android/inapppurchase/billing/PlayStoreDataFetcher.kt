/*
 * Reads subscription data from the Play Store through a billing client obtained on each call. Each
 * method connects and throws PlayStoreDataException if the result is not OK. It then runs its
 * queries and closes the connection in a finally block. fetchPlayStoreData also looks up SKU
 * details for the given subscription SKUs, while fetchPurchasedSkus only lists the purchased SKUs.
 */
package com.meltarix.portal.android.inapppurchase.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import javax.inject.Inject

internal class PlayStoreDataFetcher @Inject constructor(
    private val billingClientProvider: BillingClientProvider
) {
    suspend fun fetchPlayStoreData(skusFromCocos: List<String>): PlayStoreData {
        val billingClient = billingClientProvider.provideBillingClient()
        // A failed connection throws before the try block, so endConnection is only called once
        // the connection has succeeded.
        val billingResult = billingClient.connect()
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw PlayStoreDataException("Unable to connect to the play store to fetch the data")
        }
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skusFromCocos)
                .setType(BillingClient.SkuType.SUBS)
                .build()
        return try {
            val skuDetailsList = billingClient.querySkuDetails(params).skuDetailsList
            val purchasesList = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS).purchasesList
            val purchasedSkus = mutableListOf<String>()
            // A purchase may carry several SKUs, and all of them are flattened into one list,
            // which keeps duplicates if two purchases share a SKU.
            purchasesList.forEach { purchase ->
                purchasedSkus.addAll(purchase.skus)
            }
            // A null details list becomes an empty list, so callers always get a non-null list.
            PlayStoreData(skuDetailsList ?: listOf(), purchasedSkus)
        } catch (e: Exception) {
            // Any failure in the queries is rethrown with the original exception kept as its
            // cause.
            throw PlayStoreDataException("An exception occurred while fetching the play store data", e)
        } finally {
            billingClient.endConnection()
        }
    }

    suspend fun fetchPurchasedSkus(): List<String> {
        val billingClient = billingClientProvider.provideBillingClient()
        val billingResult = billingClient.connect()
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw PlayStoreDataException("Unable to connect to the play store to fetch the data")
        }
        return try {
            val purchasesList = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS).purchasesList
            val purchasedSkus = mutableListOf<String>()
            purchasesList.forEach { purchase ->
                purchasedSkus.addAll(purchase.skus)
            }
            purchasedSkus
        } catch (e: Exception) {
            throw PlayStoreDataException("An exception occurred while fetching the play store data", e)
        } finally {
            billingClient.endConnection()
        }
    }
}
