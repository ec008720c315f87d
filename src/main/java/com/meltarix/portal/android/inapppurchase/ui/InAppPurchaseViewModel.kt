/*
 * Holds the purchase screen's state as LiveData that the screen observes: the loaded products, the
 * pager's page count and 0-based selection, and one-shot signals for closing, purchase success,
 * already-owned and error codes. loadProducts fetches tracking info and then products from
 * ProductsRepo in viewModelScope. initBillingClient must run before onPurchaseClicked; without it,
 * onPurchaseClicked only tracks the click. Every purchase outcome goes through onPurchaseResult,
 * which tracks it and posts the matching signal. The outcome can come from a failed connect, a
 * failed launch or the billing client's listener. Each tracked event carries the current campaign,
 * variant, page and SKU.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.meltarix.portal.android.inapppurchase.ProductsRepo
import com.meltarix.portal.android.inapppurchase.billing.connect
import com.meltarix.portal.android.inapppurchase.data.ProductData
import com.meltarix.portal.android.inapppurchase.tracking.ExtendedTrackingInfo
import com.meltarix.portal.android.inapppurchase.tracking.TrackAction
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import kotlinx.coroutines.launch
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * This ViewModel only ever posts it with isPlaceHolderData false.
 */
data class ProductList(val isPlaceHolderData: Boolean, val productDataList: List<ProductData>)

/**
 * Loads the entry point's products, runs the purchase through Play billing and tracks what the
 * user does, with the entry point's campaign and variant.
 */
class InAppPurchaseViewModel(
    private val productsRepo: ProductsRepo,
    private val trackIapActionListener: TrackIapActionListener?
) : ViewModel() {

    val products = MutableLiveData<ProductList>()
    val pageCount = MutableLiveData<Int>()
    val selectedPage = MutableLiveData<Int>()
    /**
     * Posted with the reason to close when loading yields no products or throws.
     */
    val closeActivity = MutableLiveData<InAppPurchaseActivityResult>()
    val purchaseSuccessLiveData = MutableLiveData<Unit>()
    val alreadyPurchasedLiveData = MutableLiveData<Unit>()
    /**
     * Carries the BillingResponseCode of any failure other than a user cancel or an already-owned
     * item.
     */
    val purchaseErrorLiveData = MutableLiveData<Int>()

    /**
     * Stays null until initBillingClient runs. Until then, onPurchaseClicked stops right after
     * tracking the click.
     */
    private var billingClient: BillingClient? = null
    /**
     * Starts as loadProducts' argument and may be replaced by the repo's tracking info.
     */
    private var campaign: String? = null
    private var variant: String? = null

    fun initBillingClient(context: Context) {
        if (billingClient == null) {
            // Built only once: later calls keep the first client, even when they pass another
            // context. The listener forwards each purchase update's result and ignores the
            // purchase list.
            billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener { billingResult, _ -> onPurchaseResult(billingResult) }
                .build()
        }
    }

    /**
     * Without products the screen closes with ERROR_NO_PRODUCTS; a product that can't be shown
     * closes it with ERROR_EXCEPTION_THROWN. Products kept from before a recreation are not loaded
     * again.
     */
    fun loadProducts(entryPointId: String?, activeProductId: String?, campaign: String?, variant: String?, firstLoad: Boolean) {
        // With firstLoad false, products are loaded again only when none were posted yet, e.g.
        // after an earlier load closed the screen. Otherwise campaign and variant stay untouched.
        if (!firstLoad && products.value != null) {
            return
        }
        // Set before the coroutine starts, so events tracked while loading already carry the given
        // values.
        this.campaign = campaign
        this.variant = variant
        viewModelScope.launch {
            try {
                // A null result keeps the arguments. A non-null one replaces both fields, nulls
                // included.
                productsRepo.getTrackingInfoForEntryPoint(entryPointId, campaign, variant)?.let {
                    this@InAppPurchaseViewModel.campaign = it.campaign
                    this@InAppPurchaseViewModel.variant = it.variant
                }
                val productList = productsRepo.getProductsForEntryPoint(entryPointId, activeProductId)
                // An empty list closes the screen instead of posting an empty ProductList.
                if (productList.isEmpty()) {
                    closeActivity.value = InAppPurchaseActivityResult.ERROR_NO_PRODUCTS
                } else {
                    products.value = ProductList(false, productList)
                }
            } catch (e: Exception) {
                // Exceptions from either repo call land here, so a failed tracking lookup also
                // closes the screen.
                Timber.e(e)
                closeActivity.value = InAppPurchaseActivityResult.ERROR_EXCEPTION_THROWN
            }
        }
    }

    fun onPurchaseClicked(activity: WeakReference<Activity>, skuDetails: SkuDetails, obfuscatedAccountId: String?) {
        // Tracked first, so the click counts even when no client exists or the connection fails.
        track(TrackAction.ACTION_PURCHASE)
        val client = billingClient ?: return
        viewModelScope.launch {
            // A non-OK connection result is handled as the purchase outcome. For example, a
            // service error reaches purchaseErrorLiveData with its code.
            val connectionResult = client.connect()
            if (connectionResult.responseCode != BillingResponseCode.OK) {
                onPurchaseResult(connectionResult)
                return@launch
            }
            val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
            obfuscatedAccountId?.let { params.setObfuscatedAccountId(it) }
            // If the activity is gone by now, nothing is launched or reported. An OK launch only
            // means the flow started; its outcome arrives later through the listener set in
            // initBillingClient.
            val launchResult = activity.get()?.let { client.launchBillingFlow(it, params.build()) } ?: return@launch
            if (launchResult.responseCode != BillingResponseCode.OK) {
                onPurchaseResult(launchResult)
            }
        }
    }

    private fun onPurchaseResult(billingResult: BillingResult) {
        // USER_CANCELED is only tracked and posts nothing. ITEM_ALREADY_OWNED and all other
        // failures are tracked as EVENT_PURCHASE_FAILED, with the debug message as the error type.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                track(TrackAction.EVENT_PURCHASE_SUCCESS)
                purchaseSuccessLiveData.value = Unit
            }
            BillingResponseCode.USER_CANCELED -> track(TrackAction.EVENT_PURCHASE_CANCELED_BY_USER)
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                track(TrackAction.EVENT_PURCHASE_FAILED, billingResult.debugMessage)
                alreadyPurchasedLiveData.value = Unit
            }
            else -> {
                track(TrackAction.EVENT_PURCHASE_FAILED, billingResult.debugMessage)
                purchaseErrorLiveData.value = billingResult.responseCode
            }
        }
    }

    /**
     * The selected page counts from 1; the SKU is the shown product's.
     */
    fun track(action: TrackAction, errorType: String? = null) {
        // selectedPage is 0-based: a value of 0 reports page 1 and the first product's SKU. A null
        // selection gives a null page and SKU. An index past the list gives a null SKU.
        val page = selectedPage.value
        trackIapActionListener?.trackAction(
            action,
            ExtendedTrackingInfo(
                campaign,
                variant,
                pageCount.value,
                page?.plus(1),
                page?.let { products.value?.productDataList?.getOrNull(it)?.sku },
                errorType
            )
        )
    }

    override fun onCleared() {
        // A client that was never built has nothing to end.
        billingClient?.endConnection()
    }
}
