package com.meltarix.portal.android.inapppurchase.data

/**
 * One product page. pricing is null for a free product; isActive marks the product the user has
 * now, preselected the page shown first.
 */
data class ProductData(
    val sku: String,
    val title: String,
    val description: String,
    val image: String,
    val highlights: List<Highlight>,
    val pricing: Pricing?,
    val hidePurchaseButton: Boolean,
    val isBestSeller: Boolean,
    val isActive: Boolean,
    val crownType: CrownType,
    val sortOrder: Int,
    val originalSkuJson: String,
    val preselected: Boolean
)
