package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity that stores the entry point data which contains a list of product ids
 */

@Entity(tableName = "entry_point")
data class EntryPointEntity(
    @PrimaryKey @ColumnInfo(name = "entry_point_id") val entryPointId: String,

    @ColumnInfo(name = "pre_selected_product_id") val preSelectedProductId: String,

    @ColumnInfo(name = "best_seller_product_id") val bestSellerProductId: String,

    @ColumnInfo(name = "product_ids_sorted") val productIdsSorted: List<String>,

    @ColumnInfo(name = "campaign") val campaign: String,

    @ColumnInfo(name = "variant") val variant: String,
)
