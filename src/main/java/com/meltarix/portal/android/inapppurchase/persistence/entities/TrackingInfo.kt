/*
 * Holds the two columns EntryPointDao selects; field names must match them.
 */
package com.meltarix.portal.android.inapppurchase.persistence.entities

data class TrackingInfo(
    var campaign: String,
    var variant: String,
)
