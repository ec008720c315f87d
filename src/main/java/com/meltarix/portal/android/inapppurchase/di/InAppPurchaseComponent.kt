package com.meltarix.portal.android.inapppurchase.di

import android.content.Context
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.cocos.CocosConfigurations
import com.meltarix.portal.android.inapppurchase.cocos.DownloadIAPConfigWorker
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseViewModelFactory
import dagger.BindsInstance
import dagger.Component
import okhttp3.OkHttpClient

/**
 * Dependency injection component that provides easy access to the dependency graph for the In App Purchases functionality.
 *
 * Dagger component generates code under the hood and provides static instances for us.
 */
@Component(modules = [InAppPurchaseModule::class])
interface InAppPurchaseComponent {

    fun inject(factory: InAppPurchaseViewModelFactory)

    fun inject(api: InAppPurchaseApi)

    fun inject(worker: DownloadIAPConfigWorker)

    /**
     * To support injecting additional dependencies that are provided in the app module use [BindsInstance] here.
     */
    @Component.Builder
    interface Builder {

        @BindsInstance
        fun bindContext(context: Context): Builder

        @BindsInstance
        fun bindOkHttpInstance(okHttpClient: OkHttpClient): Builder

        @BindsInstance
        fun bindFreeProducts(freeProducts: Map<String, PlayStoreDetail>): Builder

        // This binding is nullable, so build() succeeds without this call and binds null.
        @BindsInstance
        fun bindCocosConfiguration(cocosConfigurations: CocosConfigurations?): Builder

        @BindsInstance
        fun bindTrackIapActionListener(trackIapActionListener: TrackIapActionListener?): Builder

        // Throws IllegalStateException if context, client or free products were never bound; only
        // the nullable bindings may be skipped.
        fun build(): InAppPurchaseComponent
    }
}
