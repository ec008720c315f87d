/*
 * Product row plus every highlight whose product_id_owner equals its product_id; a product with no
 * matching highlights gets an empty list.
 */
package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.Embedded
import androidx.room.Relation

data class ProductWithDetails(

    // Product entity details
    @Embedded val productEntity: ProductEntity,

    // Highlight entity details
    @Relation(
        parentColumn = "product_id",
        entityColumn = "product_id_owner",
    )
    val highlights: List<HighlightEntity>,
)
