/*
 * One line of text on a product card, plus how that line is marked.
 */
package com.meltarix.portal.android.inapppurchase.data

data class Highlight(val text: String, val type: HighlightType)
