/*
 * Shows one onboarding page built from an OnboardingPageModel. getInstance stores the model in the
 * fragment's arguments bundle, and onCreateView reads it back to load the model's large image with
 * Glide and set its text.
 */
package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.meltarix.portal.android.onlinestorage.module.R

class OnboardingPage : Fragment() {

    lateinit var model: OnboardingPageModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // requireArguments throws if the fragment was created without arguments, so instances need
        // to come from getInstance. The cast assumes the stored value is an OnboardingPageModel.
        model = requireArguments().get(KEY_MODEL) as OnboardingPageModel

        val view = inflater.inflate(R.layout.cloud_fragment_onboarding_page, container, false)

        val imageView = view.findViewById<ImageView>(R.id.image)
        // Disk and memory caching are both off, so the image is loaded and decoded again each time
        // the view is created.
        Glide.with(view)
            .load(model.largeImage)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .fitCenter()
            .into(imageView)

        val textView = view.findViewById<TextView>(R.id.text)
        // getText treats model.text as a string resource ID and keeps any styling defined in the
        // resource.
        textView.text = getText(model.text)

        return view
    }

    companion object {
        const val KEY_MODEL = "KEY_MODEL"

        fun getInstance(model: OnboardingPageModel): OnboardingPage {

            val page = OnboardingPage()
            val arguments = Bundle()
            // Arguments survive fragment recreation, so the model is still available after the
            // system restores the page.
            arguments.putParcelable(KEY_MODEL, model)
            page.arguments = arguments

            return page
        }
    }
}
