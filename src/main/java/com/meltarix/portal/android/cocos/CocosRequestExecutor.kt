/*
 * The call takes only a callback, so everything a lookup needs belongs to the executor.
 */
package com.meltarix.portal.android.cocos

/**
 * Runs a CoCos lookup and reports its outcome to the callback.
 */
interface CocosRequestExecutor<DOCUMENT> {
    fun executeCocosRequest(callback: CocosCallback<DOCUMENT>)
}
