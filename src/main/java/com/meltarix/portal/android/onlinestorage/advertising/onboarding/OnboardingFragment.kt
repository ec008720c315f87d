/*
 * Hosts a paged onboarding flow made of three parts: a ViewPager filled by OnboardingAdapter, a
 * row with one indicator dot per page, and a Next button that gives way to a Login button on the
 * final page. onCreate injects the factory and obtains the view model, which the Login handler
 * needs later. onCreateView binds the views and calls initViews, which builds the dots from the
 * adapter's page count and draws the state for page 0. After that, each page selection refreshes
 * the dot highlighting and the button visibility. Login passes the host activity to the view model
 * to end onboarding.
 */
package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R

class OnboardingFragment : Fragment() {

    private lateinit var viewPager: ViewPager
    /**
     * Assigned by the injection call in onCreate, which must happen before the view model is
     * requested from this factory.
     */
    internal lateinit var onboardingViewModelFactory: OnboardingViewModelFactory
    private lateinit var pageIndicatorViewGroup: ViewGroup
    private lateinit var btnNext: Button
    private lateinit var btnLogin: Button
    /**
     * Recreated on each onCreateView. It uses the child fragment manager, so the page fragments
     * belong to this fragment.
     */
    lateinit var adapter: OnboardingAdapter

    private lateinit var viewModel: OnboardingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ComponentProvider.getApplicationComponent().inject(this)
        viewModel = ViewModelProviders.of(this, onboardingViewModelFactory).get(OnboardingViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.cloud_fragment_onboarding, container, false)
        viewPager = view.findViewById(R.id.cloud_viewpager)
        pageIndicatorViewGroup = view.findViewById(R.id.viewgroup_indicator)
        btnNext = view.findViewById(R.id.btn_next)
        btnLogin = view.findViewById(R.id.btn_login)

        initViews()

        return view
    }

    private fun initViews() {

        adapter = OnboardingAdapter(childFragmentManager)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only selection changes drive the UI; the scroll callbacks are left empty.
            override fun onPageSelected(position: Int) {
                updatePageIndicator(position)
                updateButtons(position)
            }
        })

        btnNext.setOnClickListener {
            // Smooth-scrolls one page forward, and the resulting selection callback updates the
            // dots and buttons. Next is hidden on the last page, so this button never asks for an
            // index past the end.
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }

        btnLogin.setOnClickListener {
            viewModel.endOnboarding(requireActivity())
        }

        // The state for page 0 is drawn directly here rather than waiting for a selection
        // callback.
        initPageIndicator(adapter.count)
        updatePageIndicator(0)
        updateButtons(0)
    }

    private fun updateButtons(selectedIndex: Int) {
        // For example, with 3 pages index 2 is the last one, so Login shows and Next is gone;
        // indices 0 and 1 show only Next.
        val isLast = selectedIndex == adapter.count - 1
        btnLogin.visibility = if (isLast) View.VISIBLE else View.GONE
        btnNext.visibility = if (isLast) View.GONE else View.VISIBLE
    }

    private fun updatePageIndicator(selectedIndex: Int) {
        // Loops over the current children, so it relies on initPageIndicator having added exactly
        // one child per page. The selected dot is fully opaque and the others are at 20% opacity.
        for (i in 0 until pageIndicatorViewGroup.childCount) {
            val view = pageIndicatorViewGroup.getChildAt(i)
            view.alpha = if (selectedIndex == i) 1f else 0.2f
        }
    }

    private fun initPageIndicator(pageCount: Int) {

        // Clearing first leaves exactly pageCount indicator children, whatever the inflated layout
        // held.
        pageIndicatorViewGroup.removeAllViews()
        repeat(pageCount) {
            val view = ImageView(pageIndicatorViewGroup.context)
            view.setImageResource(R.drawable.cloud_onboarding_selection_indicator)
            pageIndicatorViewGroup.addView(view)
        }
    }

    companion object {
        fun getInstance(): OnboardingFragment {
            return OnboardingFragment()
        }
    }
}
