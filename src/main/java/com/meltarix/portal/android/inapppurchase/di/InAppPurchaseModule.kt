/*
 * Supplies Dagger with the Room products database, one Cocos request executor per configured Cocos
 * entry, and the IO coroutine dispatcher; the Context, OkHttpClient and nullable
 * CocosConfigurations it needs come from the component builder's bound instances.
 */
package com.meltarix.portal.android.inapppurchase.di

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor
import com.meltarix.portal.android.cocos.TypeConstructor
import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType
import com.meltarix.portal.android.inapppurchase.cocos.CocosConfigurations
import com.meltarix.portal.android.inapppurchase.cocos.CocosRequestExecutors
import com.meltarix.portal.android.inapppurchase.cocos.entities.IapCocosConfigDocument
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase
import dagger.Provides
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

@dagger.Module
object InAppPurchaseModule {

    @Provides
    @JvmStatic
    fun provideIAPDatabase(context: Context): ProductsDatabase {
        // fallbackToDestructiveMigration means a schema version change without a migration drops
        // and recreates the tables, so cached products are lost.
        return Room.databaseBuilder(
            context,
            ProductsDatabase::class.java,
            "iap_products",
        ).fallbackToDestructiveMigration().build()
    }

    @Provides
    @JvmStatic
    fun provideCocosRequestExecutors(
        cocosConfiguration: CocosConfigurations?,
        okHttpClient: OkHttpClient,
    ): CocosRequestExecutors {
        // A null configuration or an empty list yields an empty executor list instead of failing,
        // while two configs give two executors sharing the same OkHttpClient.
        val cocosRequestExecutorList = cocosConfiguration?.cocosConfigList.orEmpty().map {
            // useDraftCocos is fixed to false here and does not follow the build type.
            DefaultCocosRequestExecutor<IapCocosConfigDocument>(
                cocosConfiguration = it,
                cocosType = TypeConstructor.constructType(IapCocosConfigDocument::class.java),
                useDraftCocos = false,
                configType = AppConfigurationType(),
                okHttpClient = okHttpClient,
            )
        }
        return CocosRequestExecutors(cocosRequestExecutorList)
    }

    /**
     * Provided without a qualifier, so any CoroutineDispatcher injected from this graph resolves
     * to Dispatchers.IO.
     */
    @Provides
    @JvmStatic
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
