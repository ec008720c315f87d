@file:JvmName("LanguageKt")

package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.meltarix.portal.android.inapppurchase.data.HighlightType
import com.meltarix.portal.android.inapppurchase.persistence.entities.HighlightEntity

/**
 * Returns one highlight per text, each tagged with productId. Empty pros and cons give an empty
 * list.
 */
fun Language.convertToHighlightEntityList(productId: String): List<HighlightEntity> {
    val pros = this.pros.map { pro ->
        HighlightEntity(
            productId = productId,
            text = pro,
            type = HighlightType.CHECKMARK.value
        )
    }

    val cons = this.cons.map { con ->
        HighlightEntity(
            productId = productId,
            text = con,
            type = HighlightType.DASH.value
        )
    }

    // Pros come first, then cons, each in list order. For example, two pros and one con give
    // checkmark, checkmark, dash.
    return pros + cons
}
