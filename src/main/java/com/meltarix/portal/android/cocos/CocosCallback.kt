/*
 * A CocosRequestExecutor reports each lookup's result through one of these two methods.
 */
package com.meltarix.portal.android.cocos

/**
 * Receives the outcome of one CoCos lookup: the document, or the reason it could not be had.
 */
interface CocosCallback<DOCUMENT> {
    fun onSuccess(document: DOCUMENT)

    fun onError(e: CocosException)
}
