package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Entity that stores the entry point and its corresponding product as an entry
 */
@Entity(tableName = "entry_point_product_xref", primaryKeys = ["entry_point_id", "product_id"])
data class EntryPointProductXRefEntity(

    @ColumnInfo(name = "entry_point_id")
    val entryPointId: String,

    // a product can be reused by multiple entry points
    @ColumnInfo(name = "product_id")
    val productId: String,
)
