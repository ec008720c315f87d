/*
 * Every field has a default, so a response can be built empty, and each payload's document may be
 * null.
 */
package com.meltarix.portal.android.cocos.model

/**
 * The answer to a lookup: whether the documents could be merged and the documents found.
 */
data class CocosRestResponse<T>(
    val mergeStatus: String? = null,
    val lookupPayload: List<LookupPayload<T>> = emptyList()
)

data class LookupPayload<T>(val document: T? = null)
