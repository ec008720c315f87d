/*
 * Carries a page's image and text resource ids as a Parcelable, so the model can be put into a
 * Bundle.
 */
package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One onboarding page: its image (a drawable resource, loaded with Glide) and its text.
 */
data class OnboardingPageModel(
    @DrawableRes val largeImage: Int,
    @StringRes val text: Int
) : Parcelable {

    /**
     * Written image first, then text; createFromParcel reads in the same order, because Kotlin
     * evaluates arguments left to right, so changing either side would swap the two ids.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(largeImage)
        parcel.writeInt(text)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OnboardingPageModel> {
        override fun createFromParcel(parcel: Parcel): OnboardingPageModel =
            OnboardingPageModel(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<OnboardingPageModel?> = arrayOfNulls(size)
    }
}
