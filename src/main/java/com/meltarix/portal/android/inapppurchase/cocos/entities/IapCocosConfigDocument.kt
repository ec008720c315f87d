/*
 * Root of the config JSON, with entry points under "entryPoints" and product definitions under
 * "products". The no-argument constructor gives Jackson empty lists to start from.
 */
package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.fasterxml.jackson.annotation.JsonProperty

data class IapCocosConfigDocument(
    @JsonProperty("entryPoints")
    val cocosEntryPoints: List<CocosEntryPoints>,
    @JsonProperty("products")
    val cocosProducts: List<CocosProduct>
) {
    constructor() : this(emptyList(), emptyList())
}
