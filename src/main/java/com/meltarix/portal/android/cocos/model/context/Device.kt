/*
 * The device part of the client context; properties carries extra keys.
 */
package com.meltarix.portal.android.cocos.model.context

data class Device(
    val deviceType: String,
    val osVersion: Int,
    val manufacturer: String,
    val model: String,
    val properties: MutableMap<String, Any>
)
