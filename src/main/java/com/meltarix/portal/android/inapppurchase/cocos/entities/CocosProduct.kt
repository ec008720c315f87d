/*
 * Holds one product definition read from JSON: its id, store skus, image and per-language texts,
 * written out by hand instead of as a data class. The uiOptions argument is taken in but not kept,
 * so every copy, comparison and string form below sees uiOptions as null. Because equality uses
 * list contents, two products with the same fields in the same order are equal even when they are
 * separate instances.
 */
package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.fasterxml.jackson.annotation.JsonProperty

class CocosProduct(
    @JsonProperty("id")
    val id: String,
    @JsonProperty("skus")
    val skus: List<String>,
    @JsonProperty("productImage")
    val productImage: String,
    @JsonProperty("languages")
    val languages: List<Language>,
    @Suppress("UNUSED_PARAMETER")
    @JsonProperty("uiOptions")
    options: UiOptions?
) {
    // The uiOptions argument is accepted but never stored, so this stays null.
    val uiOptions: UiOptions? = null

    /**
     * No-argument constructor for Jackson, with empty strings, empty lists and no ui options.
     */
    constructor() : this("", emptyList(), "", emptyList(), null)

    /**
     * Builds a new instance through the primary constructor, with each argument defaulting to this
     * instance's current value.
     */
    fun copy(
        @JsonProperty("id") id: String = this.id,
        @JsonProperty("skus") skus: List<String> = this.skus,
        @JsonProperty("productImage") productImage: String = this.productImage,
        @JsonProperty("languages") languages: List<Language> = this.languages,
        @JsonProperty("uiOptions") options: UiOptions? = this.uiOptions
    ): CocosProduct = CocosProduct(id, skus, productImage, languages, options)

    /**
     * Returns true at once for the same reference, then compares the fields in order and stops at
     * the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CocosProduct) return false
        if (id != other.id) return false
        if (skus != other.skus) return false
        if (productImage != other.productImage) return false
        if (languages != other.languages) return false
        if (uiOptions != other.uiOptions) return false
        return true
    }

    // uiOptions is always null and adds nothing to the hash.
    override fun hashCode(): Int =
        (((id.hashCode() * 31 + skus.hashCode()) * 31 + productImage.hashCode()) * 31 + languages.hashCode()) * 31

    /**
     * Mirrors the data-class format, so uiOptions always prints as null.
     */
    override fun toString(): String =
        "CocosProduct(id=" + id + ", skus=" + skus + ", productImage=" + productImage + ", languages=" +
            languages + ", uiOptions=" + uiOptions + ")"
}
