/*
 * Sets up the app process when it starts. It initializes the date-time and push libraries, builds
 * the dependency graph and injects its fields, then configures logging, RxJava error routing,
 * strict mode, crash tracking, modules and tracking in that order. Injected fields stay null until
 * the inject call in onCreate, so every step that uses them must come after it. Push registration
 * runs only when an account exists, and in-app purchases are set up last from the file module's
 * config. It also supplies a WorkManager configuration.
 */
package com.meltarix.portal.android.onlinestorage.application;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.meltarix.portal.android.inapppurchase.InAppPurchaseLibInitializer;
import com.meltarix.portal.android.lib.LoginLogicConfig;
import com.meltarix.portal.android.lib.debug.StrictModeEnabler;
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig;
import com.meltarix.portal.android.onlinestorage.application.developer.DeveloperOptions;
import com.meltarix.portal.android.onlinestorage.application.inapppurchase.InAppPurchaseTrackerProvider;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessaging;
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;
import com.meltarix.portal.android.onlinestorage.application.tracking.ActivityLifecycleTracker;
import com.meltarix.portal.android.onlinestorage.application.tracking.IntervalTrackingReceiver;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;
import com.meltarix.portal.android.onlinestorage.application.workers.MobsiDataDownloaderWorker;
import com.meltarix.portal.android.onlinestorage.config.BrandCapabilities;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;
import com.meltarix.portal.android.onlinestorage.utils.AnnotationBugFixHelper;
import com.meltarix.portal.android.onlinestorage.utils.DataHelper;
import com.meltarix.portal.android.onlinestorage.utils.DayAndNightModeHelper;

import dagger.Lazy;

import io.jaldenia.debugdrawer.timber.data.LumberYard;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.Objects;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class SmartDriveApplication extends MultiDexApplication implements Configuration.Provider {

    @Inject
    ModulesManager modulesManager;

    @Inject
    DayAndNightModeHelper dayAndNightModeHelper;

    @Inject
    DevelopmentConfig developmentConfig;

    @Inject
    DeveloperPreferences developerPreferences;

    @Inject
    DeveloperOptions developerOptions;

    @Inject
    CrashTrackingManager crashTrackingManager;

    @Inject
    Lazy<OkHttpClient> okHttpClient;

    @Inject
    CloudMessaging cloudMessaging;

    @Inject
    Lazy<InAppPurchaseTrackerProvider> inAppPurchaseTrackerProvider;

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidThreeTen.init(this);
        // The default FirebaseApp for push messaging, with the options in the resources.
        FirebaseApp.initializeApp(this);

        // The component must be initialized before the inject call below fills the @Inject fields;
        // the day-night helper call and every step after it depend on those fields.
        HostComponentProvider.init(this);
        HostComponentProvider.getHostComponent()
                .inject(this);

        dayAndNightModeHelper.applyDayNightMode();

        setupTimber();

        // RxJava raises UndeliverableException when it cannot deliver an error; that case is
        // reported as a handled crash and swallowed. Any other error is handed to the current
        // thread's uncaught exception handler, so it is treated like a crash on that thread.
        RxJavaPlugins.setErrorHandler(e -> {

            if (e instanceof UndeliverableException) {
                CrashInfo.submitHandledCrash(e, "RxJava threw UndeliverableException");
                return;
            }

            Timber.e(e, "Uncaught UndeliverableException");
            //noinspection ConstantConditions
            Objects.requireNonNull(Thread.currentThread().getUncaughtExceptionHandler())
                    .uncaughtException(Thread.currentThread(), e);
        });

        LoginLogicConfig.setBlockHttp(true);

        maybeEnableStrictMode();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        maybeTrackCrashes();

        // Module setup runs after crash tracking and before the steps below that read the account
        // manager or the file module.
        modulesManager.initModulesManager(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        IntervalTrackingReceiver.init(this);

        if (BrandCapabilities.hasMobsi()) {
            new MobsiDataDownloaderWorker.Enqueuer(this).enqueue();
        }

        // Push registration is attempted only when the account manager holds at least one account.
        if (!modulesManager.getAccountManager().getListOfAccounts().isEmpty()) {
            cloudMessaging.registerCloudMessagingIfNeededOnBackgroundThread(false);
        }

        setupIap();
    }

    /**
     * Without an IAP config from the file module, the purchase library is not initialized.
     * Otherwise it gets a single-entry config list, the injected OkHttp client and an empty map.
     * Resolving the Lazy providers here creates them only when a config exists.
     */
    private void setupIap() {

        IAPConfig iapConfig = modulesManager.getFileModule().getIAPConfig();
        if (iapConfig != null) {
            InAppPurchaseLibInitializer.init(
                    getBaseContext(),
                    Collections.singletonList(iapConfig.getCocosConfig()),
                    okHttpClient.get(),
                    Collections.emptyMap(),
                    inAppPurchaseTrackerProvider.get().getInAppPurchaseTrackerListener());
        }
    }

    /**
     * Logs go to the debug drawer only when development mode is on; otherwise no tree is planted
     * here.
     */
    private void setupTimber() {
        if (developmentConfig.isDevelopmentModeOn()) {
            setupDebugDrawerLogs();
        }
    }

    private void setupDebugDrawerLogs() {
        Timber.plant(LumberYard.getInstance(this).tree());
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
    private void maybeTrackCrashes() {
        crashTrackingManager.maybeTrackCrashes();
    }

    private void maybeEnableStrictMode() {
        // Strict mode needs the stored preference to be on before the call is made; the developer
        // option's value is then passed as its first argument.
        if (developerPreferences.isStrictModeOn()) {
            StrictModeEnabler.activateStrictModeForDebugBuilds(developerOptions.shouldEnableStrictMode(), true);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so the annotation classes are loaded before any injection or
        // library setup.
        super.attachBaseContext(base);
        // Preload annotation classes before their first use
        AnnotationBugFixHelper.loadAnnotationClasses();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DataHelper.onLowMemory();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager gets default settings here; no custom worker factory or executor is set.
        return new Configuration.Builder().build();
    }
}
