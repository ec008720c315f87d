/*
 * Entry point the host drives through ModuleApi. onCreate hands the crash reporter to CrashInfo,
 * builds the ApplicationComponent and the push handler, then locks the app; the other methods use
 * the hostApi and context stored there, so before onCreate they fail on a null hostApi.
 * getIAPConfig and onHostActivityCreated consult the host's accounts on every call, and the latter
 * chooses between onboarding, the unlock screen or leaving the host screen alone.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.cocos.CocosConfiguration;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModulePushApi;
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingActivity;
import com.meltarix.portal.android.onlinestorage.application.pinlock.UnlockActivity;
import com.meltarix.portal.android.onlinestorage.config.cocos.AppCocosConfiguration;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ApplicationComponent;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

/**
 * The file module as the host app loads it. Nothing of the module works before
 * {@link #onCreate(Context, HostApi, boolean)}.
 */
public class FileModule implements ModuleApi {

    /**
     * Kept only to be passed into the ApplicationComponent that onCreate builds.
     */
    private final boolean useDraftCocos;
    /**
     * Created with the module, independent of onCreate.
     */
    private final FileModuleFragments fragments = new FileModuleFragments();
    private Context context;
    private HostApi hostApi;
    private FilePush push;

    /**
     * @param useDraftCocos look up the app settings in CoCos' draft documents
     */
    public FileModule(boolean useDraftCocos) {
        this.useDraftCocos = useDraftCocos;
    }

    /**
     * Creates the module's object graph and hands the host's crash reporter to CrashInfo. With a
     * PIN set, the app starts locked.
     */
    @Override
    public void onCreate(Context context, HostApi hostApi, boolean standalone) {
        this.context = context;
        this.hostApi = hostApi;
        // Set first, so CrashInfo forwards reports from everything built after it.
        CrashInfo.setCrashReporter(hostApi.getCrashReporter());
        // From here on, ComponentProvider.getApplicationComponent stops throwing.
        ComponentProvider.setApplicationComponent(new ApplicationComponent(context, hostApi, useDraftCocos));
        push = new FilePush(context, hostApi);
        hostApi.getLockScreen().lock();
    }

    /**
     * The purchase library asks CoCos in the context of the host's accounts, at the app settings'
     * CoCos server. Null without accounts or without a CoCos server.
     */
    @Nullable
    @Override
    public IAPConfig getIAPConfig() {
        // Checked first, so no CoCos configuration is built without accounts.
        if (hostApi.getAccountsList().isEmpty()) {
            return null;
        }
        CocosConfiguration cocosConfiguration = AppCocosConfiguration.create(context, hostApi);
        if (cocosConfiguration.getCocosEndpointUrl().isEmpty()) {
            return null;
        }
        // IAPConfig is given as a lambda, which returns the configuration built in this call.
        return () -> cocosConfiguration;
    }

    @Override
    public ModulePushApi getPush() {
        return push;
    }

    public FileModuleFragments getFragments() {
        return fragments;
    }

    /**
     * Without an account the host's main screen gives way to the onboarding, which ends in the
     * host's login screen. While the app is locked, it gives way to the lock screen, which hands
     * the screen's action and extras back to it once unlocked.
     */
    public void onHostActivityCreated(Activity activity) {
        // Accounts are checked before the lock, so with no account the onboarding wins even while
        // the app is locked.
        if (hostApi.getAccountsList().isEmpty()) {
            activity.startActivity(new Intent(activity, OnboardingActivity.class));
            // Finished, so the host screen does not remain behind the onboarding.
            activity.finish();
        } else if (hostApi.getLockScreen().isLocked()) {
            Intent unlockIntent = new Intent(activity, UnlockActivity.class);
            // Carries the original launch intent's action and extras over so that UnlockActivity
            // can hand them back after unlocking.
            unlockIntent.setAction(activity.getIntent().getAction());
            // Extras are copied only when the launch intent has any.
            if (activity.getIntent().getExtras() != null) {
                unlockIntent.putExtras(activity.getIntent().getExtras());
            }
            activity.startActivity(unlockIntent);
            activity.finish();
        }
    }
}
