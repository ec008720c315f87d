/*
 * The single handle a module gets from the host in ModuleApi.onCreate; the lock screen, crash
 * reporter, tracker and account events are all reached through its getters.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

import java.util.Collection;

/**
 * What a module reaches on the host app: its screens, accounts, lock screen, directories, crash
 * reporting, tracking and messaging.
 */
public interface HostApi {

    LockScreen getLockScreen();

    Directories getDirectories();

    Intent getLauncherActivityIntent();

    Intent getLoginActivityIntent();

    CrashReporter getCrashReporter();

    Application getApplication();

    boolean isModuleAllowedToManageAccounts();

    /**
     * A host fragment by tag, or null when the host has none under that tag.
     */
    Fragment getFragment(String tag, Bundle bundle);

    void dismissAttentionMessage(int messageId);

    ModuleAccountEvents getModuleAccountEvents();

    /**
     * OnlineStorageAccountManager wraps these in iteration order and treats the first one as the
     * default account.
     */
    Collection<HostAccount> getAccountsList();

    /**
     * Null when no account is selected.
     */
    HostAccount getCurrentSelectedAccount();

    Fragment getAccountsFragment();

    boolean isAllInOne();

    HostTracker getHostTracker();

    void requestInstanceIdRemoval();

    void requestFirebaseInitialization();
}
