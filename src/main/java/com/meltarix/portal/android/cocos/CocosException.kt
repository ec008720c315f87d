/*
 * Exception carrying the message and optional cause of a failed lookup.
 */
package com.meltarix.portal.android.cocos

class CocosException(message: String?, cause: Throwable? = null) : Exception(message, cause)
