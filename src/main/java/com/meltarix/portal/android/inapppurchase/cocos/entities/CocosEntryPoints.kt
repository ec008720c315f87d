/*
 * Holds one entry point read from JSON by Jackson: its ordered product ids, best-seller and
 * pre-selected product, campaign and optional variant. Unknown keys are ignored, and null fields
 * are left out when it is written.
 */
package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class CocosEntryPoints(
    @JsonProperty("name")
    val name: String,
    @JsonProperty("products")
    val products: List<String>,
    @JsonProperty("bestseller")
    val bestseller: String,
    @JsonProperty("preSelected")
    val preSelected: String,
    @JsonProperty("campaign")
    val campaign: String,
    @JsonProperty("variant")
    val variant: String?
) {
    /**
     * No-argument constructor for Jackson: every string defaults to "", products to an empty list,
     * and variant to "" rather than null.
     */
    constructor() : this("", emptyList(), "", "", "", "")
}
