/*
 * Exposes the host's PIN lock to the file module through LockScreen. isLocked reads the locked
 * flag in PinlockStore, and lock writes it.
 */
package com.meltarix.portal.android.onlinestorage.application.modules;

import com.meltarix.portal.android.lib.moduleintegrator.host.LockScreen;
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore;

/**
 * The host's PIN lock as handed to the file module, backed by the PIN settings in
 * {@link PinlockStore}. The module locks the app and opens the lock screen
 * (see FileModule.onHostActivityCreated).
 */
public class FileHostApiLockScreen implements LockScreen {

    private final PinlockStore pinlockStore;

    FileHostApiLockScreen(PinlockStore pinlockStore) {
        this.pinlockStore = pinlockStore;
    }

    @Override
    public boolean isLocked() {
        return pinlockStore.isLocked();
    }

    @Override
    public void lock() {
        // Locks only when a PIN is set. Otherwise the call is ignored and isLocked keeps its
        // previous value.
        if (pinlockStore.isPinSet()) {
            pinlockStore.setLocked();
        }
    }
}
