/*
 * Implemented by each module; after onCreate hands over the HostApi, the host asks the module for
 * its purchase settings and its push handling.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;

/**
 * A module the host app loads.
 */
public interface ModuleApi {

    /**
     * Starts the module with the host's API, once, when the host app starts.
     */
    void onCreate(Context context, HostApi hostApi, boolean standalone);

    /**
     * The module's in-app purchase settings, or null when it sells nothing.
     */
    IAPConfig getIAPConfig();

    ModulePushApi getPush();
}
