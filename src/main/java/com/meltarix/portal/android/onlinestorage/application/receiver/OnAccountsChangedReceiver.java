/*
 * Acts only on LOGIN_ACCOUNTS_CHANGED_ACTION. The HostAccountManager field is injected inside
 * onReceive from HostComponentProvider rather than through a constructor. If the component is not
 * built yet, the broadcast is logged and dropped.
 */
package com.meltarix.portal.android.onlinestorage.application.receiver;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * When accounts change on the device (for example one is removed in the system settings), the
 * host accounts whose Android account is gone are deleted as well.
 */
public class OnAccountsChangedReceiver extends BroadcastReceiver {

    @Inject
    HostAccountManager hostAccountManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        // Without this check, getHostComponent would return null and the inject call would throw.
        if (!HostComponentProvider.isComponentReady()) {
            Timber.w("Accounts changed before the host component was ready; nothing cleaned up.");
            return;
        }
        // Injection repeats on every broadcast, so the field is only usable after this line.
        HostComponentProvider.getHostComponent().inject(this);
        hostAccountManager.removeAccountsWithoutAndroidAccount();
    }
}
