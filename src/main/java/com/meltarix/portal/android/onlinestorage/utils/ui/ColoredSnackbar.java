/*
 * Builds a Snackbar and recolours it from the view's theme attributes before returning it unshown;
 * the caller adds any action and calls show.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.snackbar.Snackbar;
import com.meltarix.portal.android.onlinestorage.R;

/**
 * Snackbars on the theme's error colour, for messages that report a failure.
 */
public final class ColoredSnackbar {

    private ColoredSnackbar() {
    }

    public static Snackbar make(View view, @StringRes int messageResId, int duration) {
        Snackbar snackbar = Snackbar.make(view, messageResId, duration);
        // MaterialColors.getColor resolves the attribute against the view's context and throws if
        // the theme does not define it.
        snackbar.setBackgroundTint(MaterialColors.getColor(view, R.attr.colorError));
        snackbar.setTextColor(MaterialColors.getColor(view, R.attr.colorOnError));
        // The action text uses the same on-error colour so that it stands out on the error
        // background.
        snackbar.setActionTextColor(MaterialColors.getColor(view, R.attr.colorOnError));
        return snackbar;
    }
}
