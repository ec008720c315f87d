/*
 * Stand-in for the Play billing library (com.android.billingclient:billing 4.x and billing-ktx):
 * the members the in-app purchase library calls. There is no Play Store here: the client connects
 * at once, SKU details come from the catalogue stubs/play/skus.json on the class path (Play's own
 * SKU JSON), and the store answers unpaid: no purchases, and a billing flow ends without one.
 * Only a test's own call (markBought) makes a SKU bought; setReachable(false) takes the store away.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONArray
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    var isReady = false
        private set

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        /**
         * A no-op here, and build() never checks for it; the library's build() throws
         * IllegalArgumentException when pending purchases were not enabled.
         */
        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates."))
    }

    /**
     * Answers before returning and never calls onBillingServiceDisconnected; the library reports
     * setup later, through its own callback.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = reachable
        listener.onBillingSetupFinished(
            if (reachable) result(BillingResponseCode.OK, "") else result(BillingResponseCode.SERVICE_UNAVAILABLE, "Play Store not reachable")
        )
    }

    fun endConnection() {
        isReady = false
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!isReady) {
            return listener.onSkuDetailsResponse(disconnected(), null)
        }
        val catalogue = JSONArray(BillingClient::class.java.classLoader!!.getResource("stubs/play/skus.json")!!.readText())
        val details = (0 until catalogue.length()).map { SkuDetails(catalogue.getJSONObject(it).toString()) }
            .filter { it.type == params.skuType && it.sku in params.skus }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details)
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        if (!isReady) {
            return listener.onQueryPurchasesResponse(disconnected(), emptyList())
        }
        // The skuType argument is ignored: every bought SKU comes back as its own purchase,
        // whatever type is asked for.
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), bought.map { Purchase(arrayListOf(it)) })
    }

    /** Without a test's markBought the payment never goes through: the flow ends with ERROR. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) {
            return disconnected()
        }
        // No purchase screen is shown and the activity goes unused. The listener is called before
        // this returns, where the library calls it only after the user leaves the flow.
        val sku = params.skuDetails.sku
        if (sku in bought) {
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), listOf(Purchase(arrayListOf(sku))))
        } else {
            listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, "Payment declined: no payment method"), null)
        }
        return result(BillingResponseCode.OK, "")
    }

    companion object {
        /**
         * Kept for the whole JVM and shared by every client, so it carries over between tests
         * until reset().
         */
        private val bought: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
        private var reachable = true

        /**
         * The context is ignored.
         */
        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** Test hook: the user has bought this SKU. */
        @JvmStatic
        fun markBought(sku: String) {
            bought.add(sku)
        }

        /** Test hook: whether the Play Store can be reached. */
        @JvmStatic
        fun setReachable(reachable: Boolean) {
            this.reachable = reachable
        }

        /** Test hook: nothing bought, store reachable. */
        @JvmStatic
        fun reset() {
            bought.clear()
            reachable = true
        }

        private fun disconnected() = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected")

        private fun result(code: Int, message: String) =
            BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()
    }
}

class BillingResult private constructor(val responseCode: Int, val debugMessage: String) {
    class Builder internal constructor() {
        private var responseCode = 0
        private var debugMessage = ""

        fun setResponseCode(responseCode: Int) = apply { this.responseCode = responseCode }

        fun setDebugMessage(debugMessage: String) = apply { this.debugMessage = debugMessage }

        fun build() = BillingResult(responseCode, debugMessage)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class SkuDetailsParams private constructor(val skuType: String, val skus: List<String>) {
    class Builder internal constructor() {
        private var skuType = ""
        private var skus = emptyList<String>()

        fun setSkusList(skus: List<String>) = apply { this.skus = ArrayList(skus) }

        fun setType(skuType: String) = apply { this.skuType = skuType }

        fun build() = SkuDetailsParams(skuType, skus)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails, val obfuscatedAccountId: String?) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var obfuscatedAccountId: String? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun setObfuscatedAccountId(obfuscatedAccountId: String) = apply { this.obfuscatedAccountId = obfuscatedAccountId }

        fun build() = BillingFlowParams(skuDetails ?: throw IllegalArgumentException("SkuDetails must be set"), obfuscatedAccountId)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class Purchase internal constructor(val skus: ArrayList<String>)

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult = suspendCoroutine { cont ->
    querySkuDetailsAsync(params) { billingResult, list -> cont.resume(SkuDetailsResult(billingResult, list)) }
}

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult = suspendCoroutine { cont ->
    queryPurchasesAsync(skuType) { billingResult, list -> cont.resume(PurchasesResult(billingResult, list)) }
}
