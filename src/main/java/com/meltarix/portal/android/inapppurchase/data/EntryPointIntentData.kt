/*
 * Carries the purchase screen's input through a Parcel, for example in Intent extras.
 * writeToParcel writes the seven fields in declaration order, and CREATOR reads them back in that
 * same order.
 */
package com.meltarix.portal.android.inapppurchase.data

import android.os.Parcel
import android.os.Parcelable

/**
 * What the host hands to the purchase screen: the entry point to show, the product the user has
 * now, tracking overrides, the account for the store and the names shown in the texts.
 */
data class EntryPointIntentData(
    val entryPointId: String?,
    val activeProductId: String?,
    val campaign: String?,
    val variant: String?,
    val obfuscatedAccountId: String?,
    val brandName: String,
    val displayName: String
) : Parcelable {

    /**
     * The order of these writes is the parcel format. It must match the read order in
     * createFromParcel, or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(entryPointId)
        parcel.writeString(activeProductId)
        parcel.writeString(campaign)
        parcel.writeString(variant)
        parcel.writeString(obfuscatedAccountId)
        parcel.writeString(brandName)
        parcel.writeString(displayName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EntryPointIntentData> {
            // brandName and displayName are non-null properties and are always written, so the !!
            // reads hold for parcels written by writeToParcel.
            override fun createFromParcel(parcel: Parcel) = EntryPointIntentData(
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString()!!, parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<EntryPointIntentData>(size)
        }
    }
}
