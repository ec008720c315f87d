/*
 * Implements the host side of the module API for the file module, handing it the lock screen,
 * directories, crash reporting, tracking, account data and intents for the launcher and login
 * screens. The constructor first fills its injected fields through the host component, then builds
 * the lock screen and crash reporter from them, so that component must exist before ModulesManager
 * creates this object. Account removal goes through the HostAccountManager passed in, and cloud
 * messaging is registered or unregistered when the module asks.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.CrashReporter;
import com.meltarix.portal.android.lib.moduleintegrator.host.Directories;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostTracker;
import com.meltarix.portal.android.lib.moduleintegrator.host.LockScreen;
import com.meltarix.portal.android.lib.moduleintegrator.host.ModuleAccountEvents;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.dropdown.AccountsFragment;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessaging;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;
import com.meltarix.portal.android.onlinestorage.config.BrandCapabilities;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore;

import java.util.Collection;

import javax.inject.Inject;

public class FileHostApi implements HostApi {

    @Inject
    CrashTrackingManager crashTrackingManager;

    @Inject
    CloudMessaging cloudMessaging;

    @Inject
    PinlockStore pinlockStore;

    private final CrashReporter crashReporter;
    private final LockScreen lockScreen;
    private final Directories directories;
    private final Context context;
    /**
     * Stays null until getHostTracker first runs, then the same tracker is returned for the life
     * of this object.
     */
    private HostTracker fileHostTracker;
    private final HostAccountManager accountManager;

    FileHostApi(Context context, HostAccountManager accountManager) {
        // Must come first: pinlockStore and crashTrackingManager are null until injection, and the
        // lines below pass them on.
        HostComponentProvider.getHostComponent().inject(this);

        this.context = context;
        lockScreen = new FileHostApiLockScreen(pinlockStore);
        directories = new FileHostDirectories(context);
        crashReporter = new FileCrashReporter(context, crashTrackingManager);

        this.accountManager = accountManager;
    }

    @Override
    public LockScreen getLockScreen() {
        return lockScreen;
    }

    @Override
    public Directories getDirectories() {
        return directories;
    }

    @Override
    public Intent getLauncherActivityIntent() {
        return new Intent(context, NewSmartDriveActivity.class);
    }

    @Override
    public Intent getLoginActivityIntent() {
        return new Intent(context, AuthActivity.class);
    }

    @Override
    public CrashReporter getCrashReporter() {
        return crashReporter;
    }

    @Override
    public Application getApplication() {
        // Requires the context given to the constructor to be the Application itself; any other
        // Context makes this cast throw ClassCastException.
        return (Application) context;
    }

    @Override
    public boolean isModuleAllowedToManageAccounts() {
        return true;
    }

    @Override
    public Fragment getFragment(String tag, Bundle bundle) {
        return null;
    }

    @Override
    public void dismissAttentionMessage(int messageId) {
    }

    @Override
    public ModuleAccountEvents getModuleAccountEvents() {
        // Builds a new listener on each call; it keeps no state and works through this instance's
        // accountManager, context and cloudMessaging.
        return new ModuleAccountEvents() {
            @Override
            public void onTokenExpired(Activity activity, HostAccount hostAccount, int messageId) {
                Intent intent = getLoginActivityIntent();
                // Tags the login intent with the expired account's UUID under the key account_id
                // before starting it from the caller's activity.
                intent.putExtra("account_id", hostAccount.getUuid());
                activity.startActivity(intent);
            }

            @Override
            public void deleteAccount(String accountId) {
                // The returned id matters only below, when this removal leaves no accounts.
                String nextAccountId = accountManager.deleteAccount(accountId);

                // Only once the last account is gone does the app send the user to sign in and
                // stop cloud messaging; with accounts left, nothing more happens.
                if (accountManager.getListOfAccounts().isEmpty()) {
                    AuthActivity.start(context, nextAccountId);
                    cloudMessaging.unregisterCloudMessaging();
                }
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<HostAccount> getAccountsList() {
        // The cast through a wildcard type lets the account manager's list be returned as
        // Collection<HostAccount>; a cast returns the same list object, so no copy is made.
        return (Collection<HostAccount>) (Collection<? extends HostAccount>) accountManager.getListOfAccounts();
    }

    @Override
    public HostAccount getCurrentSelectedAccount() {
        // Reads the selection from the application component's account manager, not from the
        // accountManager field, and turns no selection into null.
        OnlineStorageAccount onlineStorageAccount = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();

        return onlineStorageAccount == null ? null : onlineStorageAccount.toHostAccount();
    }

    @Override
    public Fragment getAccountsFragment() {
        return AccountsFragment.newInstance();
    }

    @Override
    public boolean isAllInOne() {
        return false;
    }

    @Override
    public synchronized HostTracker getHostTracker() {
        // The method is synchronized, so two threads making the first call still get one tracker;
        // the branch chosen at that first call stays fixed afterwards.
        if (fileHostTracker == null) {
            if (BrandCapabilities.hasTracking()) {
                fileHostTracker = new FileHostTracker(context);
            } else {
                fileHostTracker = new EmptyHostTracker();
            }
        }

        return fileHostTracker;
    }

    @Override
    public void requestInstanceIdRemoval() {
        // The same unregister call the deleteAccount listener makes after the last account is
        // removed.
        cloudMessaging.unregisterCloudMessaging();
    }

    @Override
    public void requestFirebaseInitialization() {
        cloudMessaging.registerCloudMessagingIfNeededOnBackgroundThread(true);
    }
}
