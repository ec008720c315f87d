/*
 * Lets callers launch the purchase screen through the Activity Result API. createIntent delegates
 * to newInstance, and parseResult maps the returned code with fromInt, so cancellation or any
 * unknown code becomes UNKNOWN_RESULT.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.meltarix.portal.android.inapppurchase.data.EntryPointIntentData

class InAppPurchaseActivityResultContract : ActivityResultContract<EntryPointIntentData, InAppPurchaseActivityResult>() {

    override fun createIntent(
        context: Context,
        entryPointIntentData: EntryPointIntentData
    ): Intent = InAppPurchaseActivity.newInstance(context, entryPointIntentData)

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): InAppPurchaseActivityResult = InAppPurchaseActivityResult.fromInt(resultCode)
}
