/*
 * RecyclerView adapter that shows each ProductData as a Compose card inside a ComposeView from the
 * product_card layout. The selected position lives in Compose state, so onProductSelected
 * recomposes the bound cards' buttons without a rebind. setProducts swaps the list and rebinds
 * everything. A button press rebuilds SkuDetails from the product's stored JSON and hands it to
 * the ProductCallback. Pricing, trial days and orientation decide each card's texts and widths.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.google.android.material.composethemeadapter.MdcTheme
import com.meltarix.portal.android.inapppurchase.data.CrownType
import com.meltarix.portal.android.inapppurchase.data.HighlightType
import com.meltarix.portal.android.inapppurchase.data.PricingPeriod
import com.meltarix.portal.android.inapppurchase.data.ProductData
import com.meltarix.portal.android.onlinestorage.R

/**
 * One page per product, each a card drawn in Compose. Only the selected page's purchase button is
 * enabled, and none while placeholders are shown.
 */
class ProductDataAdapter(
    private val callback: ProductCallback,
    private val brandName: String,
    private val isLandscape: Boolean
) : RecyclerView.Adapter<ProductDataAdapter.ProductViewHolder>() {

    class ProductViewHolder(val composeView: ComposeView) : RecyclerView.ViewHolder(composeView)

    private var products: List<ProductData> = emptyList()
    private var isPlaceholder = false
    /**
     * The card contents read this during composition, so assigning it recomposes every bound card.
     * For example, selecting 2 enables card 2's button and disables the one before.
     */
    private var selectedPosition by mutableIntStateOf(0)

    /**
     * The placeholder flag is read at bind time, so it takes effect through this full rebind.
     */
    fun setProducts(isPlaceholder: Boolean, products: List<ProductData>) {
        this.isPlaceholder = isPlaceholder
        this.products = products
        notifyDataSetChanged()
    }

    /**
     * No notify call is needed. The position is not range-checked; a value outside the list leaves
     * every button disabled.
     */
    fun onProductSelected(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.product_card, parent, false).findViewById(R.id.compose_view)
    )

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        // The product and placeholder flag are fixed when bound, while selectedPosition is read
        // live inside the content.
        val placeholder = isPlaceholder
        holder.composeView.setContent {
            MdcTheme {
                ProductCard(product, !placeholder && selectedPosition == position) {
                    // An empty stored JSON passes null to the callback instead of building
                    // SkuDetails.
                    callback.onPurchaseClick(product.originalSkuJson.takeIf { it.isNotEmpty() }?.let { SkuDetails(it) })
                }
            }
        }
    }

    @Composable
    private fun ProductCard(product: ProductData, purchasable: Boolean, onPurchase: () -> Unit) {
        val pricing = product.pricing
        // Missing pricing gives an empty period, and then no price line is shown at all.
        val period = when (pricing?.period) {
            PricingPeriod.YEAR -> stringResource(R.string.iap_year)
            PricingPeriod.MONTH_6 -> stringResource(R.string.iap_months, 6)
            PricingPeriod.MONTH_3 -> stringResource(R.string.iap_months, 3)
            PricingPeriod.MONTH -> stringResource(R.string.iap_month)
            PricingPeriod.WEEK -> stringResource(R.string.iap_week)
            null -> ""
        }
        // No pricing counts as no trial. That picks the plain button text and the legal text
        // without a test period.
        val trialDays = pricing?.freeTrialDays ?: 0
        // The horizontal inset is the sum of both dimensions.
        val sideMargin = dimensionResource(R.dimen.offset) + dimensionResource(R.dimen.pageMargin)
        // Only the enabled card is raised to 8dp; all others sit at 2dp.
        Card(Modifier.fillMaxSize().padding(horizontal = sideMargin, vertical = 16.dp), elevation = if (purchasable) 8.dp else 2.dp) {
            // Scrolls so that long descriptions and highlight lists fit within the page.
            Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                if (product.isBestSeller) {
                    Text(stringResource(R.string.iap_bestseller), color = MaterialTheme.colors.secondary, style = MaterialTheme.typography.overline)
                }
                Row {
                    if (product.crownType != CrownType.NONE) {
                        // Every crown type except NONE shows the same icon. Color.Unspecified
                        // keeps the drawable's own colours.
                        Icon(painterResource(R.drawable.ic_upsell_crown), null, tint = Color.Unspecified)
                    }
                    Text(product.title, style = MaterialTheme.typography.h5)
                }
                Text(product.description, style = MaterialTheme.typography.body2)
                // With 7 trial days, the line shows the trial conditions with 7, the price and the
                // period. Without a trial, only the price and period are shown.
                if (pricing != null && trialDays > 0) {
                    Text(stringResource(R.string.iap_free_trial_conditions, trialDays, pricing.price, period))
                } else if (pricing != null) {
                    Text(stringResource(R.string.iap_no_trial_price, pricing.price, period))
                }
                Spacer(Modifier.height(8.dp))
                // Side by side in landscape would leave the page too narrow; highlights always stack.
                product.highlights.forEach {
                    // Checkmark highlights get a tick prefix and others a dash. In landscape each
                    // line takes half the card's width.
                    Text((if (it.type == HighlightType.CHECKMARK) "✓ " else "– ") + it.text, Modifier.fillMaxWidth(if (isLandscape) 0.5f else 1f))
                }
                Spacer(Modifier.height(8.dp))
                // An active product shows its status text and never a button; hidePurchaseButton
                // only matters for inactive ones.
                if (product.isActive) {
                    Text(stringResource(R.string.iap_active), color = MaterialTheme.colors.primary)
                } else if (!product.hidePurchaseButton) {
                    // Pages that are not selected still show the button, but disabled.
                    Button(onPurchase, Modifier.fillMaxWidth(), enabled = purchasable) {
                        Text(
                            if (trialDays > 0) pluralStringResource(R.plurals.iap_free_trial_button, trialDays, trialDays)
                            else stringResource(R.string.iap_premium_upgrade)
                        )
                    }
                }
                // The legal text appears on every card; with a trial it also names the number of
                // days.
                Text(
                    if (trialDays > 0) stringResource(R.string.iap_legal_text_with_test_period, brandName, trialDays)
                    else stringResource(R.string.iap_legal_text_without_test_period, brandName),
                    style = MaterialTheme.typography.caption
                )
            }
        }
    }
}
