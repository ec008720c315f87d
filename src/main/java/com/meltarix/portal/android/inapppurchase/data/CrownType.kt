/*
 * Stored by constant name in Product.crownType, so renaming a constant breaks rows already saved.
 */
package com.meltarix.portal.android.inapppurchase.data

/**
 * The crown drawn on a product card; NONE draws none.
 */
enum class CrownType {
    NONE,
    CROWN
}
