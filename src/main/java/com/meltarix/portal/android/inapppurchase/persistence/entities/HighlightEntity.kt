package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity that stores the list of the product highlights
 */

@Entity(tableName = "highlight")
data class HighlightEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "highlight_id") val id: Long = 0,

    @ColumnInfo(name = "product_id_owner") val productId: String,

    @ColumnInfo(name = "h_text") val text: String,

    @ColumnInfo(name = "h_type") val type: Int,
)
