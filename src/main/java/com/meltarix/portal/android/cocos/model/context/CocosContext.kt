package com.meltarix.portal.android.cocos.model.context

/**
 * The request context of a lookup, built by [CocosContextBuilder].
 */
data class CocosContext(
    val client: Client,
    val properties: MutableMap<String, Any>
)
