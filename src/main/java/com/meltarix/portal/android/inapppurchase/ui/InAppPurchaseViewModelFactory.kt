/*
 * ViewModelProvider factory that fills its repo and optional tracking listener from the library's
 * component in init, so both are set before create runs. create ignores modelClass and builds an
 * InAppPurchaseViewModel from them.
 */
package com.meltarix.portal.android.inapppurchase.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import com.meltarix.portal.android.inapppurchase.ProductsRepo
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import javax.inject.Inject

/**
 * Builds the purchase screen's ViewModel from the library's dependency graph.
 */
class InAppPurchaseViewModelFactory : ViewModelProvider.Factory {

    @Inject
    lateinit var productsRepo: ProductsRepo

    @Inject
    @JvmField
    var trackIapActionListener: TrackIapActionListener? = null

    init {
        InAppPurchaseLibInitializer.getInAppPurchaseComponent().inject(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        InAppPurchaseViewModel(productsRepo, trackIapActionListener) as T
}
