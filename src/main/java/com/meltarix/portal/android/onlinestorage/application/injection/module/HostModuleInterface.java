/*
 * Lists, as plain methods, each binding HostModule supplies, so the same providers can be called
 * through this type.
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
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

import okhttp3.OkHttpClient;

public interface HostModuleInterface {

    Context provideApplicationContext();

    RxCommandExecutor provideRxCommandExecutor();

    Tracker provideTracker();

    OnlineStorageAccountManager provideOnlineStorageAccountManager();

    HostApi provideHostApi();

    /**
     * Takes the context as a parameter instead of reading a stored field, so the manager is built
     * from whichever context the caller passes.
     */
    CrashTrackingManager provideCrashTrackingManager(Context context);

    OkHttpClient provideOkHttpClient();

    /**
     * The account manager comes from the given ModulesManager instead of being created here.
     */
    HostAccountManager provideHostAccountManager(ModulesManager modulesManager);

    /**
     * Also context-driven: the returned system service belongs to the context passed in.
     */
    AccountManager provideAccountManager(Context context);

    ResourceHelper provideResourceHelper();

    Directories provideDirectories();
}
