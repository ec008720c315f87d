/*
 * A single static flag decides between a crash report and a log line; it is never reset, so only a
 * new process reports again.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Reports a missing refresh token as a handled crash. Token requests repeat often, so only the
 * first occurrence per process is submitted; later ones are only logged.
 */
public final class EmptyRefreshTokenLogger {

    private static final AtomicBoolean submitted = new AtomicBoolean(false);

    private EmptyRefreshTokenLogger() {
    }

    public static void maybeSubmitHandledException(@Nullable Throwable throwable, String message) {
        // compareAndSet lets exactly one caller win, even when several threads get here at once.
        if (submitted.compareAndSet(false, true)) {
            // Without a throwable, an IllegalStateException carrying the message is reported, so
            // the report always has a stack trace.
            CrashInfo.submitHandledCrash(throwable != null ? throwable : new IllegalStateException(message), message);
        } else {
            Timber.w(throwable, message);
        }
    }
}
