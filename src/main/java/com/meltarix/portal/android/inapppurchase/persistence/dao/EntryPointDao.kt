/*
 * Reads only the campaign and variant columns of one entry point into TrackingInfo; an unknown id,
 * or a null id (which never equals a row), returns null.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.meltarix.portal.android.inapppurchase.persistence.entities.EntryPointEntity
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo

@Dao
abstract class EntryPointDao : BaseDao<EntryPointEntity>() {

    @Transaction
    @Query("SELECT campaign, variant FROM entry_point WHERE entry_point_id = :entryPointId ")
    abstract suspend fun getTrackingInfoForEntryPoint(entryPointId: String?): TrackingInfo?
}
