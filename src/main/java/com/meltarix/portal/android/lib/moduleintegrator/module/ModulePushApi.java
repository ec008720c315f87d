/*
 * Push handling the host forwards to a module: token registration and incoming messages.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Intent;

/**
 * A module's push messaging: whether it needs Firebase Cloud Messaging, its registration, and the
 * messages that arrive.
 */
public interface ModulePushApi {

    boolean isFCMRequired();

    void registerPush(String token);

    /**
     * A received message, its data as String extras of an Intent with the action "Push".
     */
    void handlePushMessage(Intent intent);
}
