/*
 * Reads an entry point's tracking data and products from the local database and turns each product
 * into ProductData for display. Pricing, sku, highlights and the best-seller, preselected and
 * active flags are all derived from the product row and its entry point row. The list is ordered
 * by each product's position in the entry point's sorted id list. Products whose id is a key in
 * freeProducts get no pricing.
 */
package com.meltarix.portal.android.inapppurchase

import com.android.billingclient.api.SkuDetails
import com.meltarix.portal.android.inapppurchase.PeriodHelper.toDays
import com.meltarix.portal.android.inapppurchase.PeriodHelper.toPricingPeriod
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.data.Highlight
import com.meltarix.portal.android.inapppurchase.data.HighlightType
import com.meltarix.portal.android.inapppurchase.data.Pricing
import com.meltarix.portal.android.inapppurchase.data.ProductData
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointWithProduct
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductWithDetails
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.inject.Inject

class ProductsRepo @Inject constructor(
    database: ProductsDatabase,
    private val freeProducts: Map<String, PlayStoreDetail>,
    private val backgroundDispatcher: CoroutineDispatcher
) {

    private val productsDao = database.productsDao()
    private val entryPointDao = database.entryPointDao()

    /**
     * Runs the query on the background dispatcher. A non-empty override replaces the stored
     * campaign or variant on the returned object. Null or empty overrides keep the stored values,
     * and a null result stays null.
     */
    internal suspend fun getTrackingInfoForEntryPoint(
        entryPointName: String?,
        campaignOverride: String?,
        variantOverride: String?
    ): TrackingInfo? {
        return withContext(backgroundDispatcher) {
            entryPointDao.getTrackingInfoForEntryPoint(entryPointName).also {
                if (campaignOverride != null && campaignOverride.isNotEmpty()) {
                    it?.campaign = campaignOverride
                }
                if (variantOverride != null && variantOverride.isNotEmpty()) {
                    it?.variant = variantOverride
                }
            }
        }
    }

    /**
     * Unlike the tracking lookup, this DAO call is not wrapped in withContext, so it runs on the
     * caller's context.
     */
    internal suspend fun getProductsForEntryPoint(entryPointName: String?, activeProductId: String?): List<ProductData> {
        return convertToProductData(productsDao.getProductsForEntryPoint(entryPointName), activeProductId)
    }

    private fun convertToProductData(
        entryPointWithProduct: EntryPointWithProduct?,
        activeProductId: String?
    ): List<ProductData> {
        // A missing entry point, or one with a null product list, yields an empty list.
        if (entryPointWithProduct == null) {
            return emptyList()
        }
        return entryPointWithProduct.productList?.map {
            // If the period holds no year, month or week, toPricingPeriod throws
            // IllegalArgumentException, which aborts the whole conversion.
            val pricing = if (!freeProducts.containsKey(it.productEntity.productId)) Pricing(
                it.productEntity.price,
                toPricingPeriod(it.productEntity.subscriptionPeriod),
                toDays(it.productEntity.freeTrialPeriod)
            ) else null

            // sortOrder is the product's index in productIdsSorted, or -1 when absent. With sorted
            // ids [b, a], b gets 0 and a gets 1, so b comes first. An unlisted product c gets -1
            // and sorts ahead of both.
            ProductData(
                getSku(it.productEntity.originalSkuJson),
                it.productEntity.title,
                it.productEntity.description,
                it.productEntity.image,
                it.highlights.map { highlightEntity ->
                    Highlight(
                        highlightEntity.text,
                        HighlightType.fromInt(highlightEntity.type)
                    )
                },
                pricing,
                it.productEntity.hidePurchaseButton,
                isBestSeller(entryPointWithProduct, it),
                activeProductId == it.productEntity.productId,
                it.productEntity.crownType,
                entryPointWithProduct.entryPointEntity.productIdsSorted.indexOf(it.productEntity.productId),
                it.productEntity.originalSkuJson,
                isPreselected(entryPointWithProduct, it)
            )
        }?.sortedBy { it.sortOrder } ?: emptyList()
    }

    /**
     * An empty JSON string yields an empty sku. Otherwise the SkuDetails constructor parses the
     * JSON and throws JSONException if it is malformed.
     */
    private fun getSku(originalSkuJson: String): String {
        return if (originalSkuJson.isEmpty()) {
            ""
        } else {
            SkuDetails(originalSkuJson).sku
        }
    }

    /**
     * Compared by productId against the entry point's configured id. Since preselection is checked
     * the same way against a separate field, one product can be both best seller and preselected.
     */
    private fun isBestSeller(entryPointWithProduct: EntryPointWithProduct, productWithDetails: ProductWithDetails): Boolean {
        return productWithDetails.productEntity.productId == entryPointWithProduct.entryPointEntity.bestSellerProductId
    }

    private fun isPreselected(entryPointWithProduct: EntryPointWithProduct, productWithDetails: ProductWithDetails): Boolean {
        return productWithDetails.productEntity.productId == entryPointWithProduct.entryPointEntity.preSelectedProductId
    }
}
