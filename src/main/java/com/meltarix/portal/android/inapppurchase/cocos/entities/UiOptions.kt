package com.meltarix.portal.android.inapppurchase.cocos.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A product's display options in the CoCos document; none of them is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UiOptions
