/*
 * ViewPager2 transformer that slides each page toward the current one in proportion to its
 * position, mirrored for right-to-left layouts.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Pulls the neighbouring pages in, so that offsetPx of each shows beside the current page with
 * pageMarginPx between them.
 */
class ProductPageMarginTransformer(private val pageMarginPx: Int, private val offsetPx: Int) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // With offsetPx 40 and pageMarginPx 16, the next page at position 1 moves 96 px to the
        // left.
        val offset = position * -(2 * offsetPx + pageMarginPx)
        page.translationX = if (page.layoutDirection == View.LAYOUT_DIRECTION_RTL) -offset else offset
    }
}
