/*
 * Room result pairing an entry point row with the products linked to it through
 * entry_point_product_xref rows; an entry point without links gets an empty productList, and each
 * product also carries its highlights.
 */
package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class EntryPointWithProduct(

    @Embedded val entryPointEntity: EntryPointEntity,

    // cherry picked relation based on entry_point_product cross ref
    @Relation(
        parentColumn = "entry_point_id",
        entityColumn = "product_id",
        entity = ProductEntity::class,
        associateBy = Junction(
            value = EntryPointProductXRefEntity::class,
            parentColumn = "entry_point_id",
            entityColumn = "product_id",
        ),
    )
    val productList: List<ProductWithDetails>,

)
