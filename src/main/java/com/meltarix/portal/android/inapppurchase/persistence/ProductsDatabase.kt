/*
 * Declares the version 1 Room schema of the purchase configuration over four entity tables, plus
 * the DAOs that read and write them; ProductsDatabase_Impl implements it. Room checks the stored
 * schema identity when it opens the file. Changing an entity therefore calls for a new version and
 * a migration path.
 */
package com.meltarix.portal.android.inapppurchase.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointDao
import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointProductXRefDao
import com.meltarix.portal.android.inapppurchase.persistence.dao.HighlightDao
import com.meltarix.portal.android.inapppurchase.persistence.dao.ProductDao
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointProductXRefEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.HighlightEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.ProductsDatabaseRoomConverter

/**
 * The downloaded purchase configuration: entry points, their products and the products'
 * highlights.
 */
@Database(
    entities = [EntryPointEntity::class, EntryPointProductXRefEntity::class, HighlightEntity::class, ProductEntity::class],
    version = 1
)
/**
 * The converter lets list fields, such as a product's skus, be stored as single TEXT columns.
 */
@TypeConverters(ProductsDatabaseRoomConverter::class)
abstract class ProductsDatabase : RoomDatabase() {
    /**
     * Through this DAO, products are inserted and an entry point is read together with its
     * products and their highlights.
     */
    abstract fun productsDao(): ProductDao

    abstract fun entryPointDao(): EntryPointDao

    abstract fun productHighlightsDao(): HighlightDao

    abstract fun entryPointProductXRefDao(): EntryPointProductXRefDao
}
