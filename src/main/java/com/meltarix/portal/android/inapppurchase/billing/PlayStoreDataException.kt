/*
 * Exception with a message and an optional cause; isEntryPointAvailable catches it, logs it, and
 * returns false.
 */
package com.meltarix.portal.android.inapppurchase.billing

internal class PlayStoreDataException(message: String, e: Throwable? = null) : Exception(message, e)
