/*
 * Parses ISO 8601 duration strings such as subscription and trial periods. Both methods use the
 * same regex of optional year, month, week and day parts. toPricingPeriod maps a duration to one
 * billing bucket, and toDays sums all parts into an approximate day count.
 */
package com.meltarix.portal.android.inapppurchase

import com.meltarix.portal.android.inapppurchase.data.PricingPeriod

import java.util.regex.Matcher
import java.util.regex.Pattern

internal object PeriodHelper {
    /**
     * Years win over months, and months over weeks, while days are ignored. So "P1Y6M" gives YEAR,
     * "P3M" gives MONTH_3, "P2M" gives MONTH, and "P7D" or a string not starting with P throws.
     */
    internal fun toPricingPeriod(subscriptionPeriod: String): PricingPeriod {
        var years = 0
        var months = 0
        var weeks = 0
        // Odd groups are whole unit parts and even groups are their digits. Because \d* may be
        // empty, an input like "PY" gives an empty group(2), and Integer.valueOf throws
        // NumberFormatException.
        val pattern = Pattern
            .compile("^P((\\d*)Y)?((\\d*)M)?((\\d*)W)?((\\d*)D)?")
        val matcher: Matcher = pattern.matcher(subscriptionPeriod)

        // The ^ anchor lets find succeed at most once, at the start of the string.
        while (matcher.find()) {
            if (null != matcher.group(1)) {
                years = Integer.valueOf(matcher.group(2)!!)
            }
            if (null != matcher.group(3)) {
                months = Integer.valueOf(matcher.group(4)!!)
            }
            if (null != matcher.group(5)) {
                weeks = Integer.valueOf(matcher.group(6)!!)
            }
        }

        return when {
            years > 0 -> PricingPeriod.YEAR
            months > 0 -> when (months) {
                3 -> PricingPeriod.MONTH_3
                6 -> PricingPeriod.MONTH_6
                else -> PricingPeriod.MONTH
            }
            weeks > 0 -> PricingPeriod.WEEK
            else -> throw IllegalArgumentException("Invalid period")
        }
    }

    /**
     * Counts a year as 365 days and a month as 30, so "P1M2W3D" gives 30 + 14 + 3 = 47. An empty
     * string, or one not starting with P, returns 0.
     */
    internal fun toDays(period: String): Int {
        if (period.isEmpty()) {
            return 0
        }
        var days = 0
        val pattern = Pattern
            .compile("^P((\\d*)Y)?((\\d*)M)?((\\d*)W)?((\\d*)D)?")
        val matcher: Matcher = pattern.matcher(period)
        while (matcher.find()) {
            if (null != matcher.group(1)) {
                val years = Integer.valueOf(matcher.group(2)!!)
                days += years * 365
            }
            if (null != matcher.group(3)) {
                val months = Integer.valueOf(matcher.group(4)!!)
                days += months * 30
            }
            if (null != matcher.group(5)) {
                val weeks = Integer.valueOf(matcher.group(6)!!)
                days += weeks * 7
            }
            if (null != matcher.group(7)) {
                val rawDays = Integer.valueOf(matcher.group(8)!!)
                days += rawDays
            }
        }
        return days
    }
}
