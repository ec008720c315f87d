/*
 * Supplies host-side bindings to Dagger: the stored application context, a few objects built on
 * the spot, and several objects taken straight from the application component through the static
 * ComponentProvider. Dagger passes the bound Context into the methods that take one, so they build
 * from the same context given to the constructor. Providers that read ComponentProvider need the
 * application component to exist before they run.
 */
package com.meltarix.portal.android.onlinestorage.application.injection.module;

import android.accounts.AccountManager;
import android.content.Context;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.moduleintegrator.host.Directories;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingPreferences;
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences;
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig;
import com.meltarix.portal.android.onlinestorage.config.PreferencesToRxJavaConverter;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.monitoring.Installation;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

@Module
public class HostModule implements HostModuleInterface {

    /**
     * Returned unchanged by provideApplicationContext, so every Context request resolved through
     * this module gets this one object.
     */
    private final Context applicationContext;

    public HostModule(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    @Provides
    public Context provideApplicationContext() {
        return applicationContext;
    }

    @Override
    @Provides
    public RxCommandExecutor provideRxCommandExecutor() {
        // Carries no scope annotation, so each request for an executor gets a fresh
        // RxCommandExecutor rather than a shared one.
        return new RxCommandExecutor();
    }

    @Override
    @Provides
    public Tracker provideTracker() {
        // Delegates to the application component, so host code receives whatever Tracker that
        // component hands out instead of building its own.
        return ComponentProvider.getApplicationComponent().getTracker();
    }

    @Override
    @Provides
    public OnlineStorageAccountManager provideOnlineStorageAccountManager() {
        return ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager();
    }

    @Override
    @Provides
    public HostApi provideHostApi() {
        return ComponentProvider.getApplicationComponent().getHostApi();
    }

    @Override
    @Provides
    public CrashTrackingManager provideCrashTrackingManager(Context context) {
        // Each call builds a new manager with its own config, crash preferences, app settings and
        // Installation, all from the context Dagger passes in.
        CrashTrackingConfig crashTrackingConfig = new CrashTrackingConfig(context);
        CrashTrackingPreferences crashTrackingPreferences = new CrashTrackingPreferences(context);
        AppSettingsPreferences appSettingsPreferences = new AppSettingsPreferences(context, new PreferencesToRxJavaConverter());
        return new CrashTrackingManager(context, crashTrackingConfig, crashTrackingPreferences, new Installation(appSettingsPreferences));
    }

    @Override
    @Provides
    public OkHttpClient provideOkHttpClient() {
        return ComponentProvider.getApplicationComponent().getOkHttpClient();
    }

    @Override
    @Provides
    public HostAccountManager provideHostAccountManager(ModulesManager modulesManager) {
        // Returns the manager ModulesManager created in its constructor, so injected code and
        // FileHostApi work with the same HostAccountManager for a given ModulesManager.
        return modulesManager.getAccountManager();
    }

    @Override
    @Provides
    public AccountManager provideAccountManager(Context context) {
        // Android's system account service for the given context, fetched again on each request.
        return AccountManager.get(context);
    }

    @Override
    @Provides
    public ResourceHelper provideResourceHelper() {
        return ComponentProvider.getApplicationComponent().getResourceHelper();
    }

    @Override
    @Provides
    public Directories provideDirectories() {
        // Like the other ComponentProvider delegates, this fails if called before the application
        // component is set up.
        return ComponentProvider.getApplicationComponent().getDirectories();
    }
}
