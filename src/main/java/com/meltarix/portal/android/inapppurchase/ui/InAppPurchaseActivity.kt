/*
 * Shows a swipeable set of purchasable products and reports how the purchase flow ended to the
 * caller. onCreate reads the entry point data, builds the adapter, and wires observers on the view
 * model's products, close requests and purchase outcomes. It then sets up the toolbar and pager,
 * starts billing and requests products, in that order. Page swipes flow back into the view model
 * and adapter, purchase clicks go to the view model, and each exit path sets an
 * InAppPurchaseActivityResult code before finishing.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.SkuDetails
import com.google.android.material.composethemeadapter.MdcTheme
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.onlinestorage.R
import com.meltarix.portal.android.inapppurchase.data.EntryPointIntentData
import com.meltarix.portal.android.inapppurchase.tracking.TrackAction
import timber.log.Timber
import java.lang.ref.WeakReference

class InAppPurchaseActivity : AppCompatActivity(), ProductCallback {

    private val pager: ViewPager2 by lazy { findViewById(R.id.viewPager) }
    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val toolbarTitle: TextView by lazy { findViewById(R.id.toolbar_title) }
    private val toolbarSubtitle: TextView by lazy { findViewById(R.id.toolbar_subtitle) }
    private val pagerIndicator: ComposeView by lazy { findViewById(R.id.viewPagerIndicator) }
    private lateinit var productsAdapter: ProductDataAdapter
    private lateinit var entryPointIntentData: EntryPointIntentData

    val viewModel: InAppPurchaseViewModel by viewModels { InAppPurchaseViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_purchase)
        // The extras must carry "entry_point_data", the key newInstance writes. The adapter and
        // toolbar setup read entryPointIntentData straight after this.
        intent.extras?.let {
            entryPointIntentData = it.getParcelable("entry_point_data")
                ?: throw IllegalArgumentException("Entry point intent data must be provided")
        }
        productsAdapter = ProductDataAdapter(this, entryPointIntentData.brandName, isLandscape())
        viewModel.products.observe(this) { productList ->
            val pageCount = productList.productDataList.size
            // ViewPager2 rejects a limit below 1, so an empty list falls to 5. For example, 3
            // products keep 3 pages alive, while 8 products are capped at 5.
            pager.offscreenPageLimit = if (pageCount in 1..5) pageCount else 5
            productsAdapter.setProducts(productList.isPlaceHolderData, productList.productDataList)
            viewModel.pageCount.value = pageCount
            // The preselected page is applied only on a first launch; after recreation the pager
            // keeps the page it restores. indexOfFirst gives -1 when no product is marked
            // preselected.
            if (savedInstanceState == null) {
                val position = productList.productDataList.indexOfFirst { product -> product.preselected }
                pager.setCurrentItem(position, false)
            }

            /*
             * exclude preselection (setCurrentItem(position) call) from animation
             * the request should be done after ViewPager2 finish layout update
             */
            pager.requestTransform()
        }
        // The view model decides the result code here, and the activity only reports it and
        // closes.
        viewModel.closeActivity.observe(this) { result ->
            setResult(result.value)
            finish()
        }
        viewModel.purchaseSuccessLiveData.observe(this) { onPurchaseSuccess() }
        viewModel.alreadyPurchasedLiveData.observe(this) { onItemAlreadyPurchased() }
        viewModel.purchaseErrorLiveData.observe(this) { onPurchaseError(it) }
        setupToolbar()
        setupPager()
        // The application context is used so the billing client does not hold this activity.
        // Billing is initialised before products are loaded.
        viewModel.initBillingClient(applicationContext)
        // The last argument is true only on a fresh start, not after recreation.
        viewModel.loadProducts(
            entryPointIntentData.entryPointId,
            entryPointIntentData.activeProductId,
            entryPointIntentData.campaign,
            entryPointIntentData.variant,
            savedInstanceState == null
        )
    }

    /**
     * No result is set on Up, so the caller sees RESULT_CANCELED (0). fromInt maps that to
     * UNKNOWN_RESULT because 0 is none of -1, 10, 20 or -100.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            viewModel.track(TrackAction.ACTION_EXIT)
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        viewModel.track(TrackAction.ACTION_EXIT)
        super.onBackPressed()
    }

    /**
     * Without SkuDetails there is nothing to buy, so the flow is tracked as failed and ends with
     * ERROR_NO_PRODUCTS.
     */
    override fun onPurchaseClick(skuDetails: SkuDetails?) {
        skuDetails?.let {
            // Only a weak reference is passed, so the view model does not keep the activity alive
            // while billing runs.
            val weakActivity = WeakReference<Activity>(this)
            viewModel.onPurchaseClicked(weakActivity, it, entryPointIntentData.obfuscatedAccountId)
        } ?: run {
            Timber.e("SkuDetails is null, purchase is not possible!")
            viewModel.track(TrackAction.EVENT_PURCHASE_FAILED, "SkuDetails is null, purchase is not possible!")
            setResult(InAppPurchaseActivityResult.ERROR_NO_PRODUCTS.value)
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbarTitle.text = getString(R.string.iap_premium_upgrade)
        toolbarSubtitle.text = getString(R.string.iap_toolbar_subtitle, entryPointIntentData.displayName)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    private fun setupPager() {
        pager.adapter = productsAdapter
        // With clipping off, neighbouring pages drawn by the margin transformer stay visible
        // beside the current one.
        pager.clipToPadding = false
        pager.clipChildren = false
        val pageMarginPx = resources.getDimensionPixelOffset(R.dimen.pageMargin)
        val offsetPx = resources.getDimensionPixelOffset(R.dimen.offset)
        pager.setPageTransformer(ProductPageMarginTransformer(pageMarginPx, offsetPx))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Each selection updates the view model's page, logs a page view and tells the adapter
            // which product is current.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.selectedPage.value = position
                viewModel.track(TrackAction.VIEW_LANDING_PAGE)
                productsAdapter.onProductSelected(position)
            }
        })
        // The Compose indicator gets this activity and is wrapped in MdcTheme, so it picks up the
        // Material theme colours.
        pagerIndicator.setContent {
            MdcTheme {
                pagerIndicatorContent(activity = this)
            }
        }
    }

    private fun showSnackBar(text: String) {
        val snackbar =
            Snackbar.make(findViewById(R.id.viewPagerIndicator), text, Snackbar.LENGTH_SHORT)
        styleSnackBar(snackbar)

        snackbar.show()
    }

    private fun styleSnackBar(snackbar: Snackbar) {
        val snackBarView = snackbar.view
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        val actionTextView = snackBarView.findViewById<TextView>(R.id.snackbar_action)
        textView.apply {
            setTextColor(Color.WHITE)
            // Error text includes a billing response code and can run long, so up to four lines
            // are allowed.
            maxLines = 4
        }
        val typedValue = TypedValue()
        // resolveRefs is true, so typedValue.data holds the final colour rather than a reference.
        theme.resolveAttribute(R.attr.colorSecondary, typedValue, true)
        actionTextView.setTextColor(typedValue.data)
    }

    private fun isLandscape(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * The outcome handlers act only while the activity is at least STARTED. A success ends the
     * flow with PURCHASE_SUCCESS, while errors keep the user on the page with a snackbar.
     */
    private fun onPurchaseSuccess() {
        if (isStarted()) {
            setResult(InAppPurchaseActivityResult.PURCHASE_SUCCESS.value)
            finish()
        }
    }

    private fun onItemAlreadyPurchased() {
        if (isStarted()) {
            showSnackBar(getString(R.string.iap_error_already_purchased))
        }
    }

    private fun onPurchaseError(responseCode: Int) {
        if (isStarted()) {
            showSnackBar(getString(R.string.iap_error_purchasing, responseCode))
        }
    }

    private fun isStarted(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    companion object {
        // Puts the data in the extras under the same key that onCreate reads.
        @JvmStatic
        fun newInstance(context: Context, entryPointIntentData: EntryPointIntentData) =
            Intent(context, InAppPurchaseActivity::class.java).apply {
                putExtras(bundleOf("entry_point_data" to entryPointIntentData))
            }
    }
}
