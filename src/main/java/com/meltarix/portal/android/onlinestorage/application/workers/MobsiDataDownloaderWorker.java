/*
 * Runs the mobsi data download as periodic WorkManager work. The nested Enqueuer schedules it
 * under one unique name; WorkManager later creates the worker and calls doWork on a background
 * thread. The worker gets its downloader by field injection from the host component, which can
 * only happen once the application has built that component.
 */
package com.meltarix.portal.android.onlinestorage.application.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiDataDownloader;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Refreshes the mobsi user data of all accounts once a day while the network is up.
 */
public class MobsiDataDownloaderWorker extends Worker {

    private static final String UNIQUE_WORK_NAME = "MobsiDataDownloaderWorker";

    @Inject
    MobsiDataDownloader mobsiDataDownloader;

    public MobsiDataDownloaderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Work can start before the application has built the host component.
        if (!HostComponentProvider.isComponentReady()) {
            // retry asks WorkManager to run this work again later with backoff, instead of failing
            // this run.
            return Result.retry();
        }
        HostComponentProvider.getHostComponent().inject(this);
        mobsiDataDownloader.downloadMobsiDataRespectingBrandCapability();
        // Success is reported once the download call returns; only an exception from it would end
        // the run differently.
        return Result.success();
    }

    /**
     * Schedules the daily download; an already scheduled one is kept, so calling this on every
     * start does not reset its period.
     */
    public static class Enqueuer {

        private final Context context;

        public Enqueuer(Context context) {
            this.context = context;
        }

        public void enqueue() {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // One day is the repeat interval. Each run happens at some point within its period,
            // once the network constraint is met.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(MobsiDataDownloaderWorker.class, 1, TimeUnit.DAYS)
                    .setConstraints(constraints)
                    .build();
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
        }
    }
}
