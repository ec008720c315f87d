package com.meltarix.portal.android.lib.moduleintegrator.host;

/**
 * The host's PIN lock as a module sees it.
 */
public interface LockScreen {

    /**
     * True while a PIN is set and the app has not been unlocked since it was last locked.
     */
    boolean isLocked();

    /**
     * Locks the app if a PIN is set; without a PIN nothing happens.
     */
    void lock();
}
