@file:JvmName("CocosEntryPointsKt")

package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointProductXRefEntity

/**
 * A null variant is stored as "". The full products list also becomes the entity's productIdsSorted.
 */
fun CocosEntryPoints.mapToEntryPointEntity(): EntryPointEntity =
    EntryPointEntity(
        entryPointId = name,
        preSelectedProductId = preSelected,
        bestSellerProductId = bestseller,
        productIdsSorted = products,
        campaign = campaign,
        variant = variant.orEmpty()
    )

/**
 * Builds one row per product id in list order, so duplicate ids give duplicate rows. Empty products give
 * an empty list.
 */
fun CocosEntryPoints.mapToXRefEntityList(): List<EntryPointProductXRefEntity> =
    products.map { productId ->
        EntryPointProductXRefEntity(
            entryPointId = name,
            productId = productId
        )
    }
