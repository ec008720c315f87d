package com.meltarix.portal.android.inapppurchase.ui

import android.app.Activity.RESULT_OK

/**
 * Each value is the raw result code passed to setResult. Success reuses RESULT_OK.
 */
enum class InAppPurchaseActivityResult(val value: Int) {
    /**
     * When a purchase was successful
     */
    PURCHASE_SUCCESS(RESULT_OK),
    /**
     * when an error occurred while purchasing
     */
    ERROR_EXCEPTION_THROWN(10),
    /**
     * when there are no products set for purchase
     */
    ERROR_NO_PRODUCTS(20),
    /**
     * Unknown result: Will also be returned when [finish] is called directly
     */
    UNKNOWN_RESULT(-100);

    companion object {

        /**
         * The codes must stay unique, or associateBy keeps only the last entry per code.
         */
        private val map = InAppPurchaseActivityResult.values().associateBy(InAppPurchaseActivityResult::value)

        /**
         * Any unlisted code, including RESULT_CANCELED from back or up, maps to UNKNOWN_RESULT.
         */
        fun fromInt(resultCode: Int) = map[resultCode] ?: UNKNOWN_RESULT
    }
}
