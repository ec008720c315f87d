/*
 * Wraps a list of CocosConfiguration values in one type.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import com.meltarix.portal.android.cocos.CocosConfiguration

data class CocosConfigurations(
        val cocosConfigList: List<CocosConfiguration>
)
