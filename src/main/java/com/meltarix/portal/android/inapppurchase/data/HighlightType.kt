/*
 * fromInt turns a stored integer back into a constant. For a value no constant has, such as 2,
 * first throws NoSuchElementException.
 */
package com.meltarix.portal.android.inapppurchase.data

/**
 * How a highlight is marked on the card: a pro gets a check mark, a con a dash. The value is what
 * the database stores.
 */
enum class HighlightType(val value: Int) {
    CHECKMARK(0),
    DASH(1);

    companion object {
        fun fromInt(value: Int): HighlightType = values().first { it.value == value }
    }
}
