@file:JvmName("CocosProductKt")

package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.meltarix.portal.android.inapppurchase.data.CrownType
import com.meltarix.portal.android.inapppurchase.persistence.entities.HighlightEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductEntity

/**
 * skus is the only input, so a product with no store skus counts as free whatever its other fields
 * hold.
 */
fun CocosProduct.isFreeProduct(): Boolean =
    skus.isEmpty()

/**
 * Combines the config product with its store listing. Every parenthesised part of the title is
 * removed and the result is trimmed, so "Pro Plan (Monthly)" becomes "Pro Plan". The purchase
 * button and crown are always set to fixed values here.
 */
fun CocosProduct.convertToProductEntity(playStoreDetail: PlayStoreDetail): ProductEntity =
    ProductEntity(
        productId = id,
        skus = skus,
        image = productImage,
        price = playStoreDetail.price,
        title = playStoreDetail.title.replace(Regex("\\([^)]*\\)"), "").trim(),
        description = playStoreDetail.description,
        subscriptionPeriod = playStoreDetail.subscriptionPeriod,
        freeTrialPeriod = playStoreDetail.freeTrialPeriod,
        hidePurchaseButton = false,
        crownType = CrownType.NONE,
        originalSkuJson = playStoreDetail.originalJson
    )

/**
 * Returns an empty list when neither the requested language nor "en" is present.
 */
fun CocosProduct.convertToHighlightEntityList(langCode: String): List<HighlightEntity> =
    getLanguageByCode(this, langCode)?.convertToHighlightEntityList(id).orEmpty()

/**
 * Tries the exact code first and falls back to "en". With duplicate codes, the first entry wins.
 */
private fun getLanguageByCode(product: CocosProduct, langCode: String): Language? =
    product.languages.firstOrNull { it.code == langCode } ?: product.languages.firstOrNull { it.code == "en" }
