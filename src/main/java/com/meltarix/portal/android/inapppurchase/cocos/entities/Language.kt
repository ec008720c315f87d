/*
 * Holds the highlight texts of one product for a language code. Pros become checkmark highlights
 * and cons become dash highlights.
 */
package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.fasterxml.jackson.annotation.JsonProperty

data class Language(
    @JsonProperty("code")
    val code: String,
    @JsonProperty("pros")
    val pros: List<String>,
    @JsonProperty("cons")
    val cons: List<String>
) {
    constructor() : this("", emptyList(), emptyList())
}
