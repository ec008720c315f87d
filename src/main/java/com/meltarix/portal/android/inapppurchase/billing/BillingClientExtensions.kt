package com.meltarix.portal.android.inapppurchase.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * One mutex for the whole process, so connection attempts of different clients also wait on each
 * other.
 */
private val billingConnectionMutex = Mutex()
private val resultAlreadyConnected = BillingResult.newBuilder()
    .setResponseCode(BillingClient.BillingResponseCode.OK)
    .setDebugMessage("Billing client is already connected")
    .build()

/**
 * Connects this [BillingClient] to the Play Store billing service and waits until
 * the connection setup finishes. Connection attempts are serialized by a mutex.
 *
 * **Behaviour when the client is already connected:** If [BillingClient.isReady]
 * returns `true`, no new connection is established and a synthetic [BillingResult]
 * with [BillingClient.BillingResponseCode.OK] is returned.
 *
 * If the Play Store billing service does not become available, the returned
 * [BillingResult] will have a non-OK response code.
 */
suspend fun BillingClient.connect(): BillingResult {
    return billingConnectionMutex.withLock {
        // Checked under the lock, so a caller that waited for another's connection returns without
        // starting a second one.
        if (isReady) {
            return resultAlreadyConnected
        }
        unsafeConnect()
    }
}

/**
 * No lock and no ready check; call only through connect. Cancelling does not stop the connection
 * attempt.
 */
private suspend fun BillingClient.unsafeConnect(): BillingResult =
    suspendCancellableCoroutine { cont ->
        val listener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Timber.w("Billing setup failed: ${billingResult.debugMessage} (code ${billingResult.responseCode})")
                }
                // The callback may fire after cancellation; resuming a finished continuation would
                // throw.
                if (cont.isActive) {
                    cont.resume(billingResult)
                }
            }

            // Disconnects are not reported, so isReady must be checked again later; connect does
            // this.
            override fun onBillingServiceDisconnected() {
                // No-op
            }
        }

        startConnection(listener)
    }
