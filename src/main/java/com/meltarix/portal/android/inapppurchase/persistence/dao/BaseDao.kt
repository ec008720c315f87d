/*
 * Shared batch insert for the DAOs; rows with an existing primary key are replaced.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy

abstract class BaseDao<T : Any> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(entities: List<T>): List<Long>
}
