/*
 * Inserts product highlights; ids default to 0, so Room generates them.
 */
package com.meltarix.portal.android.inapppurchase.persistence.dao

import androidx.room.Dao
import com.meltarix.portal.android.inapppurchase.persistence.entities.HighlightEntity

@Dao
abstract class HighlightDao : BaseDao<HighlightEntity>()
