package com.meltarix.portal.android.inapppurchase.tracking

/**
 * What the purchase screen knows when it tracks: the entry point's campaign and variant, the pages
 * (selectedPage counts from 1), the shown product's SKU and, for failures, the error.
 */
data class ExtendedTrackingInfo(
    val campaign: String?,
    val variant: String?,
    val totalPages: Int?,
    val selectedPage: Int?,
    val sku: String?,
    val errorType: String?
)
