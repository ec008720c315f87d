/*
 * Holds no state and offers nothing: the constructor accepts a context but keeps none of it.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import android.content.Context;

/**
 * The module's access to the app's resources. The host binds it (HostModule) but reads nothing
 * through it yet, so it offers no lookups.
 */
public class ResourceHelper {

    public ResourceHelper(Context context) {
    }
}
