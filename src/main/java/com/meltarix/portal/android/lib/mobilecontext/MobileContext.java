package com.meltarix.portal.android.lib.mobilecontext;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The mobile context document of an account; fields the app does not read are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileContext {
}
