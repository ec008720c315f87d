/*
 * Downloads in-app purchase configuration from each Cocos request executor in turn, checks it
 * against Play Store data, and stores it in the products database. download runs on the IO
 * dispatcher and handles one executor at a time. For each one it requests a config document,
 * fetches Play Store details for the document's SKUs, filters products and entry points through
 * ConfigValidator, and persists the result in one transaction. Two atomic flags are shared across
 * the loop: one blocks overlapping downloads, and the other lets only the first executor that
 * reaches persisting clear the tables.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import com.meltarix.portal.android.cocos.CocosException
import com.meltarix.portal.android.cocos.CocosRequestExecutor
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreData
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataException
import com.meltarix.portal.android.inapppurchase.billing.PlayStoreDataFetcher
import com.meltarix.portal.android.inapppurchase.cocos.entities.CocosEntryPoints
import com.meltarix.portal.android.inapppurchase.cocos.entities.IapCocosConfigDocument
import com.meltarix.portal.android.inapppurchase.cocos.entities.convertToHighlightEntityList
import com.meltarix.portal.android.inapppurchase.cocos.entities.convertToProductEntity
import com.meltarix.portal.android.inapppurchase.cocos.entities.mapToEntryPointEntity
import com.meltarix.portal.android.inapppurchase.cocos.entities.mapToXRefEntityList
import com.meltarix.portal.android.inapppurchase.persistence.ProductsDatabase
import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointDao
import com.meltarix.portal.android.inapppurchase.persistence.dao.EntryPointProductXRefDao
import com.meltarix.portal.android.inapppurchase.persistence.dao.HighlightDao
import com.meltarix.portal.android.inapppurchase.persistence.dao.ProductDao
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale
import javax.inject.Inject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.suspendCoroutine

internal class IapConfigurationDownloader @Inject constructor(
    private val requestExecutors: CocosRequestExecutors,
    private val database: ProductsDatabase,
    private val playStoreDataFetcher: PlayStoreDataFetcher,
    private val configValidator: ConfigValidator,
    private val ioDispatcher: CoroutineDispatcher
) {
    private val productsDao = database.productsDao()
    private val entryPointDao = database.entryPointDao()
    private val productHighlightsDao = database.productHighlightsDao()
    private val entryPointProductXRefDao = database.entryPointProductXRefDao()
    /**
     * Set while a download loop is running, so a concurrent call to download does nothing.
     */
    private val isDownloadStarted = AtomicBoolean(false)
    /**
     * While true, the next persist wipes every table before inserting.
     */
    private val clearDatabase = AtomicBoolean(true)

    suspend fun download() {
        withContext(ioDispatcher) {
            // compareAndSet claims the run atomically. With an empty executor list the flag is
            // never set, so there is nothing to reset.
            if (requestExecutors.cocosRequestExecutorList.isNotEmpty() && isDownloadStarted.compareAndSet(false, true)) {
                requestExecutors.cocosRequestExecutorList.forEachIndexed { index, requestExecutor ->
                    try {
                        val result = requestCocosResult(requestExecutor)
                        val playStoreData = fetchPlayStoreData(result)

                        val verifiedCocosConfig = configValidator.filterOutAndValidateProducts(result.cocosProducts, playStoreData)
                        val verifiedCocosEntryPoints =
                            configValidator.filterOutInvalidEntryPoints(result.cocosEntryPoints, verifiedCocosConfig.keys)

                        // The flag is flipped before persisting is called. With three executors,
                        // only the first to get here clears the tables and the rest add to them,
                        // even if that first persist then throws.
                        persistCocosAndPlayStoreData(verifiedCocosConfig, verifiedCocosEntryPoints, clearDatabase.compareAndSet(true, false))
                    } catch (e: PlayStoreDataException) {
                        Timber.e("Error fetching PlayStoreData for skus: ${e.message}. Skip storing IAP configuration.")
                    } catch (e: Exception) {
                        Timber.e(e)
                    } finally {
                        // after the last executor, allow a new download and a fresh database
                        if (index >= requestExecutors.cocosRequestExecutorList.lastIndex) {
                            isDownloadStarted.set(false)
                            clearDatabase.set(true)
                        }
                    }
                }
            }
        }
    }

    private suspend fun fetchPlayStoreData(result: IapCocosConfigDocument): PlayStoreData {
        // Products that share a SKU produce a single entry in the Play Store request.
        val skus = result.cocosProducts.flatMap { cocosProduct -> cocosProduct.skus }.distinct()
        return playStoreDataFetcher.fetchPlayStoreData(skus)
    }

    @Throws(CocosException::class)
    private suspend fun requestCocosResult(requestExecutor: CocosRequestExecutor<IapCocosConfigDocument>) = suspendCoroutine<IapCocosConfigDocument> {
        requestExecutor.executeCocosRequest(CocosResultCallback(it))
    }

    private fun persistCocosAndPlayStoreData(cocosProducts: Map<String, ProductUnion>, entryPoints: List<CocosEntryPoints>, clear: Boolean) {
        val entryPointEntityList = entryPoints.map { cocosEntryPoint -> cocosEntryPoint.mapToEntryPointEntity() }
        val xRefEntityList = entryPoints.flatMap { cocosEntryPoint -> cocosEntryPoint.mapToXRefEntityList() }
        // Highlight texts are selected by the device's default language at the moment of
        // persisting.
        val highlights = cocosProducts.values.flatMap { it.cocos.convertToHighlightEntityList(Locale.getDefault().language) }
        val productEntityList = cocosProducts.values.map {
            it.cocos.convertToProductEntity(it.playStore)
        }
        // The clear and the four inserts commit together, so readers never see a half-written
        // configuration.
        database.runInTransaction {
            if (clear) {
                database.clearAllTables()
            }
            productsDao.insert(productEntityList)
            entryPointDao.insert(entryPointEntityList)
            productHighlightsDao.insert(highlights)
            entryPointProductXRefDao.insert(xRefEntityList)
        }
    }
}
