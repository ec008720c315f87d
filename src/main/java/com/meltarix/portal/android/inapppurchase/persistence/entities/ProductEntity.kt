package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.meltarix.portal.android.inapppurchase.data.CrownType

/**
 * Entity that stores the product details
 */
@Entity(tableName = "product")
data class ProductEntity(
    @PrimaryKey @ColumnInfo(name = "product_id") val productId: String,
    @ColumnInfo(name = "image") val image: String,
    @ColumnInfo(name = "skus") val skus: List<String>,
    @ColumnInfo(name = "price") val price: String,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "subscription_period") val subscriptionPeriod: String,
    @ColumnInfo(name = "free_trial_period") val freeTrialPeriod: String,
    @ColumnInfo(name = "hide_purchase_button") val hidePurchaseButton: Boolean,
    @ColumnInfo(name = "crown_type") val crownType: CrownType,
    @ColumnInfo(name = "originalSkuJson") val originalSkuJson: String,
)
