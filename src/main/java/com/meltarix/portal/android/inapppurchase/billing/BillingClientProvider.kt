package com.meltarix.portal.android.inapppurchase.billing

import android.content.Context

import com.android.billingclient.api.BillingClient
import javax.inject.Inject

internal class BillingClientProvider @Inject constructor(private val context: Context) {
    /**
     * Creates the billing client for Google Play. Has to be started with [connect]
     */
    fun provideBillingClient(): BillingClient {
        // The billing library requires a purchases listener and pending purchases to be enabled,
        // or build fails.
        return BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener { _, _ ->
                // purchase updates are ignored
            }.build()
    }
}
