/*
 * Base for screens that list an account's files. It fetches the account manager in onCreate for
 * subclasses. It registers with the default EventBus only between onStart and onStop, so
 * subclasses receive AccountRemovedEvent through onEvent only while the screen is visible.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.account.events.AccountRemovedEvent;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the screens that show the files of an account. While started it receives
 * {@link AccountRemovedEvent}s, so it can react when its account goes.
 */
public abstract class BaseFileListActivity extends AppCompatActivity {

    /**
     * Set in onCreate; subclasses must let super.onCreate run before using it.
     */
    protected OnlineStorageAccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart, which keeps
        // the subscription strictly inside the started period.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Subclasses subscribe with {@code @Subscribe}; events posted while the screen is stopped are
     * not delivered.
     */
    public abstract void onEvent(AccountRemovedEvent accountRemovedEvent);
}
