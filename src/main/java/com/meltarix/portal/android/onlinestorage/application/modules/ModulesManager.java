/*
 * Builds the file module, the host account manager and FileHostApi in that order, since each needs
 * the one before it, and FileHostApi needs the host component in place. initModulesManager then
 * loads saved accounts before calling the module's onCreate with the host API, so the module
 * starts with the account list already filled.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import android.app.Application;
import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.OAuth2LoginController;
import com.meltarix.portal.android.onlinestorage.application.data.AppDataCleaner;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;

public class ModulesManager {

    private final ModuleApi fileModule;
    private final HostAccountManager accountManager;
    private final FileHostApi hostApi;

    public ModulesManager(Context context, OAuth2LoginController oAuth2LoginController, AppDataCleaner appDataCleaner) {
        fileModule = new FileModule(false);
        accountManager = new HostAccountManager(context, fileModule, oAuth2LoginController, appDataCleaner);
        // The same accountManager goes to FileHostApi and is what HostModule provides as
        // HostAccountManager.
        hostApi = new FileHostApi(context, accountManager);
    }

    public void initModulesManager(Application application) {
        accountManager.loadAccountsFromPrefs();

        // Hands the module the application's context, not the context given to the constructor.
        fileModule.onCreate(application.getApplicationContext(), hostApi, true);
    }

    public ModuleApi getFileModule() {
        return fileModule;
    }

    public HostAccountManager getAccountManager() {
        return accountManager;
    }

    public FileHostApi getHostApi() {
        return hostApi;
    }
}
