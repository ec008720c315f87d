/*
 * Inserts products and loads one entry point together with its cross-referenced products and each
 * product's highlights; an unknown or null id yields null.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointWithProduct
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductEntity

@Dao
abstract class ProductDao : BaseDao<ProductEntity>() {

    // Transactions needed to return a relational object
    @Transaction
    @Query("SELECT * FROM entry_point WHERE entry_point_id = :entryPointId")
    abstract suspend fun getProductsForEntryPoint(entryPointId: String?): EntryPointWithProduct?
}
