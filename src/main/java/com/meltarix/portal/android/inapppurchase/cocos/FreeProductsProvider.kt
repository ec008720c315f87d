/*
 * Wraps the map the host bound into the component so checks can ask by product id; an unknown id
 * yields null.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import javax.inject.Inject

/**
 * The details of the products without SKUs, as the host bound them by product id.
 */
internal class FreeProductsProvider @Inject constructor(private val freeProducts: Map<String, PlayStoreDetail>) {

    fun getFreeProductForId(id: String): PlayStoreDetail? = freeProducts[id]
}
