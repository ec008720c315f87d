package com.meltarix.portal.android.inapppurchase.api

import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataException
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataFetcher
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductWithDetails
import javax.inject.Inject

import timber.log.Timber

object InAppPurchaseApi {

    @Inject
    internal lateinit var database: ProductsDatabase

    @Inject
    internal lateinit var playStoreDataFetcher: PlayStoreDataFetcher

    init {
        // Injection runs on first access to this object; the lateinit fields throw if read before
        // it completes.
        InAppPurchaseLibInitializer.getInAppPurchaseComponent().inject(this)
    }

    /**
     * Determines whether the given entry point ID is available for in-app purchases.
     *
     * This function fetches the SKUs (Stock Keeping Units) that the user has already purchased
     * from Google Play and retrieves the products of the entry point from the local database.
     * A product is valid if it has no SKUs or at least one SKU that has not been purchased yet.
     *
     * To be considered available, the entry point must exist in the database and each of its
     * products must be valid. If the purchased SKUs can't be fetched, the entry point is not available.
     *
     * @param entryPointId The identifier of the entry point to check for purchase availability.
     * @return `true` if the entry point is available for purchase, otherwise `false`.
     */
    suspend fun isEntryPointAvailable(entryPointId: String): Boolean {
        return try {
            // Purchases are fetched first, so a PlayStoreDataException skips the database query
            // and yields false.
            val purchasedSKUs = playStoreDataFetcher.fetchPurchasedSkus()
            val entryPointWithProduct = database
                .productsDao()
                .getProductsForEntryPoint(entryPointId)

            // An unknown entry point gives null and so false. An empty product list passes all()
            // and gives true.
            entryPointWithProduct?.productList?.let { productList ->
                return productList.all { it.isValidProduct(purchasedSKUs) }
            } ?: false
        } catch (e: PlayStoreDataException) {
            Timber.i(e, "couldn't get the SKUs")
            false
        }
    }

    private fun ProductWithDetails.isValidProduct(purchasedSKUs: List<String>): Boolean {
        val skus = productEntity.skus
        // With SKUs [a, b]: purchased [a] is valid, purchased [a, b] is not.
        return skus.isEmpty() || skus.any { it !in purchasedSKUs }
    }
}
