/*
 * Returned by ModuleApi.getIAPConfig; it supplies the CocosConfiguration that the purchase library
 * reads.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module;

import com.meltarix.portal.android.cocos.CocosConfiguration;

/**
 * Where the in-app purchase library reads its configuration.
 */
public interface IAPConfig {

    CocosConfiguration getCocosConfig();
}
