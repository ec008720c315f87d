/*
 * Matches products from the CoCos configuration against Play Store subscription data and turns
 * each remaining product into a ProductUnion keyed by product id. filterOutAndValidateProducts
 * first drops non-free products that have no SKU known to the store and narrows the rest to their
 * known SKUs. It then requires all of a product's SKUs to describe the same offer and picks the
 * first one the user has not bought. Free products take their details from FreeProductsProvider
 * instead. filterOutInvalidEntryPoints can then drop entry points that refer to product ids
 * missing from that result.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import com.android.billingclient.api.SkuDetails
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreData
import com.meltarix.portal.android.inapppurchase.cocos.entities.CocosEntryPoints
import com.meltarix.portal.android.inapppurchase.cocos.entities.CocosProduct
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.cocos.entities.isFreeProduct
import javax.inject.Inject

internal class ConfigValidator @Inject constructor(private val freeProductProvider: FreeProductsProvider) {

    fun filterOutAndValidateProducts(
            cocosProducts: List<CocosProduct>,
            playStoreData: PlayStoreData
    ): Map<String, ProductUnion> {
        val filteredCocosProducts = filterCocosProductsWithSkusPresentInPlayStoreOrFreeProducts(
                cocosProducts,
                playStoreData.skuDetails
        )
        // If two products share an id, associate keeps the last one.
        return filteredCocosProducts.associate { cocosProduct ->
            when {
                cocosProduct.isFreeProduct() ->
                    cocosProduct.id to ProductUnion(cocosProduct, getFreeProductPlayStoreDetails(cocosProduct))
                else -> {
                    // The filtering step left each non-free product with at least one SKU, all of
                    // them known to the store, so the lookups here find every SKU and first() has
                    // an element.
                    if (!areSkuDetailsIdenticalForProduct(cocosProduct, playStoreData.skuDetails)) {
                        throw IllegalStateException("The CoCos SKUs for product id " +
                                "${cocosProduct.id} do not result in identical products from the " +
                                "play store. Either the wrong SKUs have been given, or there are " +
                                "differences in the play store config")
                    }
                    val playStoreSkuDetails = findPlayStoreSkuDetailsForGivenCocosSkus(cocosProduct.skus, playStoreData.skuDetails)
                    val purchasableSkuDetails = findMatchingPurchasablePlayStoreDetails(playStoreData.purchasedSKUs, playStoreSkuDetails)
                    cocosProduct.id to ProductUnion(cocosProduct, purchasableSkuDetails)
                }
            }
        }
    }

    private fun findMatchingPurchasablePlayStoreDetails(
        purchasedSKUs: List<String>,
        playStoreSkus: List<SkuDetails>
    ): PlayStoreDetail {
        // Follows the product's SKU order: with SKUs [a, b] and a already purchased, the details
        // of b are used.
        val purchasableSkuDetails = playStoreSkus.firstOrNull { !purchasedSKUs.contains(it.sku) }
                ?: throw NoAvailableSKUException("All the configured SKUs have already been sold to this user")
        return PlayStoreDetail(
                purchasableSkuDetails.description,
                purchasableSkuDetails.title,
                purchasableSkuDetails.price,
                purchasableSkuDetails.subscriptionPeriod,
                purchasableSkuDetails.freeTrialPeriod,
                purchasableSkuDetails.originalJson
        )
    }

    private fun filterCocosProductsWithSkusPresentInPlayStoreOrFreeProducts(cocosProducts: List<CocosProduct>, skuDetails: List<SkuDetails>): List<CocosProduct> {
        val playStoreSkus = skuDetails.map { it.sku }.toSet()
        // Example: SKUs [a, b, c] with only a and c known to the store become [a, c]; intersect
        // also drops duplicate SKUs.
        val filteredCocosProducts = cocosProducts.filter { cocosProduct ->
            cocosProduct.isFreeProduct() || cocosProduct.skus.intersect(playStoreSkus).isNotEmpty()
        }
        return filteredCocosProducts.map { cocosProduct ->
            when {
                cocosProduct.isFreeProduct() -> cocosProduct
                else -> cocosProduct.copy(skus = cocosProduct.skus.intersect(playStoreSkus).toList())
            }
        }
    }

    /**
     * A free product with no provided detail makes the whole validation fail.
     */
    private fun getFreeProductPlayStoreDetails(cocosProduct: CocosProduct): PlayStoreDetail {
        return freeProductProvider.getFreeProductForId(cocosProduct.id)
                ?: throw IllegalStateException("No cocos SKUs configured and no free product could " +
                        "be provided for id: ${cocosProduct.id}. Either add SKUs in CoCos or " +
                        "provide a valid free product for the ID")
    }

    private fun areSkuDetailsIdenticalForProduct(
            cocosProduct: CocosProduct,
            skuDetails: List<SkuDetails>
    ): Boolean {
        val skusPlayStoreDetails = findPlayStoreSkuDetailsForGivenCocosSkus(cocosProduct.skus, skuDetails)
        return areTheSame(skusPlayStoreDetails, skusPlayStoreDetails.first())
    }

    /**
     * Only title, description, price, subscription period and free trial period are compared, so
     * the SKU and the original JSON may differ.
     */
    private fun areTheSame(skusPlayStoreDetails: List<SkuDetails>, aSkuDetail: SkuDetails): Boolean {
        return skusPlayStoreDetails.all { otherSkuDetail ->
            aSkuDetail.title == otherSkuDetail.title &&
                    aSkuDetail.description == otherSkuDetail.description &&
                    aSkuDetail.price == otherSkuDetail.price &&
                    aSkuDetail.subscriptionPeriod == otherSkuDetail.subscriptionPeriod &&
                    aSkuDetail.freeTrialPeriod == otherSkuDetail.freeTrialPeriod
        }
    }

    private fun findPlayStoreSkuDetailsForGivenCocosSkus(
            cocosSkus: List<String>,
            skuDetails: List<SkuDetails>
    ): List<SkuDetails> {
        // Keeps the order of cocosSkus and throws if any SKU is missing, so the result has one
        // detail per SKU entry.
        val skusPlayStoreDetails = cocosSkus.map { sku ->
            skuDetails.firstOrNull { it.sku == sku }
        }
        if (skusPlayStoreDetails.any { it == null }) {
            throw IllegalStateException("Not all skus could be fetched from the Play Store")
        }
        return skusPlayStoreDetails.filterNotNull()
    }

    fun filterOutInvalidEntryPoints(
            cocosEntryPoints: List<CocosEntryPoints>,
            validProductIds: Set<String>
    ): List<CocosEntryPoints> {
        // An entry point is kept only if it lists at least one product and every listed id is
        // valid; with valid ids {p1}, [p1] is kept, while [p1, p2] and [] are dropped.
        return cocosEntryPoints.filter { entryPoints ->
            entryPoints.products.isNotEmpty() &&
                    entryPoints.products.all { validProductIds.contains(it) }
        }
    }
}
