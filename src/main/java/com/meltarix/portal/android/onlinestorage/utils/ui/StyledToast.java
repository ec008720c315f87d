/*
 * A static-only wrapper around Toast.makeText for string resources.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * The app's toasts, made from a string resource.
 */
public final class StyledToast {

    private StyledToast() {
    }

    public static Toast make(Context context, @StringRes int messageResId, int duration) {
        // The toast is only created here; the caller must call show.
        return Toast.makeText(context, messageResId, duration);
    }
}
