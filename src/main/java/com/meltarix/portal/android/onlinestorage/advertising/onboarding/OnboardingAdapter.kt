/*
 * Feeds the onboarding pager one page fragment per model in the fixed list below; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The onboarding pages, in the order they are shown.
 */
class OnboardingAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The list order is the swipe order and its size is the page count, so adding a page needs
     * only another entry here.
     */
    private val pages = listOf(
        OnboardingPageModel(R.drawable.cloud_onboarding_page_1, R.string.cloud_onboarding_page_1_text),
        OnboardingPageModel(R.drawable.cloud_onboarding_page_2, R.string.cloud_onboarding_page_2_text),
        OnboardingPageModel(R.drawable.cloud_onboarding_page_3, R.string.cloud_onboarding_page_3_text)
    )

    /**
     * The pager asks only for positions from 0 to getCount minus 1, so the index stays in range.
     */
    override fun getItem(position: Int): Fragment = OnboardingPage.getInstance(pages[position])

    override fun getCount(): Int = pages.size
}
