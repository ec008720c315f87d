/*
 * Builds the library's dependency graph from the host's context, configurations, HTTP client,
 * free-product map and tracking listener, then schedules a background download of purchase
 * configuration. The graph lives in a companion field that getInAppPurchaseComponent hands out, so
 * init must run before any code asks for the component.
 */
package com.meltarix.portal.android.inapppurchase

import android.content.Context

import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.inapppurchase.cocos.CocosConfigurations
import com.meltarix.portal.android.inapppurchase.cocos.DownloadIAPConfigWorker
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.di.DaggerInAppPurchaseComponent
import com.meltarix.portal.android.inapppurchase.di.InAppPurchaseComponent
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener

import okhttp3.OkHttpClient

class InAppPurchaseLibInitializer {
    companion object {

        @Suppress("LateinitUsage")
        private lateinit var component: InAppPurchaseComponent

        @JvmStatic
        fun init(
            appContext: Context,
            cocosConfigurations: List<CocosConfiguration>,
            okhttpClient: OkHttpClient,
            defaultProducts: Map<String, PlayStoreDetail>,
            trackIapActionListener: TrackIapActionListener
        ) {
            // Each call to init replaces any component built earlier, and the raw configuration
            // list is wrapped in CocosConfigurations before binding.
            component = DaggerInAppPurchaseComponent.builder()
                .bindCocosConfiguration(CocosConfigurations(cocosConfigurations))
                .bindOkHttpInstance(okhttpClient)
                .bindContext(appContext)
                .bindFreeProducts(defaultProducts)
                .bindTrackIapActionListener(trackIapActionListener)
                .build()
            // Scheduled only after the component field is assigned.
            DownloadIAPConfigWorker.Enqueuer(appContext).enqueue()
        }

        @JvmStatic
        internal fun getInAppPurchaseComponent(): InAppPurchaseComponent {
            // Throws UninitializedPropertyAccessException if init has not run yet, because the
            // field is lateinit.
            return component
        }
    }
}
