package com.meltarix.portal.android.inapppurchase.cocos

/**
 * Every SKU of a product is already bought, so there is nothing left to offer.
 */
class NoAvailableSKUException(message: String) : Exception(message)
