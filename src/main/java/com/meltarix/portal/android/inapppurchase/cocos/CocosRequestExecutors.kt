/*
 * Groups request executors that each produce an IapCocosConfigDocument, so the list can be passed
 * around as one value.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import com.meltarix.portal.android.cocos.CocosRequestExecutor
import com.meltarix.portal.android.inapppurchase.cocos.entities.IapCocosConfigDocument

data class CocosRequestExecutors(
        val cocosRequestExecutorList: List<CocosRequestExecutor<IapCocosConfigDocument>>
)
