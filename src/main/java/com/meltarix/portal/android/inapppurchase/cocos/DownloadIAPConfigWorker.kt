/*
 * WorkManager builds this worker with only a context and parameters. doWork therefore injects the
 * downloader from the library component first and then runs the download. Enqueuer schedules the
 * worker as unique work that waits for a network connection.
 */
package com.meltarix.portal.android.inapppurchase.cocos

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer
import javax.inject.Inject

/**
 * Downloads the purchase configuration (CoCos and Play Store) into the products database.
 */
class DownloadIAPConfigWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Set by the inject call in doWork. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var downloader: IapConfigurationDownloader

    override suspend fun doWork(): Result {
        InAppPurchaseLibInitializer.getInAppPurchaseComponent().inject(this)
        // CoroutineWorker catches an exception thrown by download and ends the work as failed.
        // Success is returned only after download returns.
        downloader.download()
        return Result.success()
    }

    /**
     * Enqueues one download for when the device is online; a newer request replaces a waiting one.
     */
    class Enqueuer(private val context: Context) {
        fun enqueue() {
            val request = OneTimeWorkRequest.Builder(DownloadIAPConfigWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
        }
    }

    private companion object {
        const val WORK_NAME = "download_iap_config"
    }
}
