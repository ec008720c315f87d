/*
 * The billing periods a Pricing can have, from a year down to a week.
 */
package com.meltarix.portal.android.inapppurchase.data

enum class PricingPeriod {
    YEAR,
    MONTH_3,
    MONTH_6,
    MONTH,
    WEEK
}
