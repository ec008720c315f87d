package com.meltarix.portal.android.inapppurchase.data

/**
 * The store's localized price per period; freeTrialDays is 0 without a trial.
 */
data class Pricing(val price: String, val period: PricingPeriod, val freeTrialDays: Int)
