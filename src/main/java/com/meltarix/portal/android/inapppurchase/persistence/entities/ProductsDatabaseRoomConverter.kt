/*
 * Room converters that store a List<String> in one text column as a JSON array and read it back
 * element by element. A null column reads back as an empty list.
 */
package com.meltarix.portal.android.inapppurchase.persistence.entities

import androidx.room.TypeConverter
import org.json.JSONArray

/**
 * Stores a string list in one column as a JSON array, e.g. ["a","b"].
 */
class ProductsDatabaseRoomConverter {

    @TypeConverter
    fun fromStringListToString(list: List<String>): String? = JSONArray(list).toString()

    @TypeConverter
    fun fromStringToStringList(value: String?): List<String> {
        val array = JSONArray(value ?: return emptyList())
        return (0 until array.length()).map { array.getString(it) }
    }
}
