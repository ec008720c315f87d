/*
 * Inserts entry point to product links; a repeated pair replaces the existing row.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao

import androidx.room.Dao
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointProductXRefEntity

@Dao
abstract class EntryPointProductXRefDao : BaseDao<EntryPointProductXRefEntity>()
