/*
 * Adapts a suspended coroutine to CocosCallback, so the executor's outcome resumes it. A
 * continuation resumes only once, so the executor may call only one method, only once.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import com.meltarix.portal.android.cocos.CocosCallback
import com.meltarix.portal.android.cocos.CocosException
import com.meltarix.portal.android.inapppurchase.cocos.entities.IapCocosConfigDocument
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes the waiting download with the document, or with the CoCos failure.
 */
internal class CocosResultCallback(
    private val continuation: Continuation<IapCocosConfigDocument>
) : CocosCallback<IapCocosConfigDocument> {

    override fun onSuccess(document: IapCocosConfigDocument) = continuation.resume(document)

    /**
     * The waiting caller sees this as a thrown CocosException.
     */
    override fun onError(e: CocosException) = continuation.resumeWithException(e)
}
