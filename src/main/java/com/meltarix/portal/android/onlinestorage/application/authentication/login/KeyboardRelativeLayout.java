/*
 * Detects the soft keyboard from the view's own height changes: onSizeChanged compares the new
 * height with the old one against a density-scaled threshold and calls the single registered
 * listener. Small resizes within the threshold report nothing, and nothing is reported until a
 * listener is set.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the login screen. The window shrinks when the soft keyboard opens and grows back when it
 * closes; a height change of more than KEYBOARD_MIN_HEIGHT_DP is reported to the listener.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    /**
     * Only one listener is held; a new one replaces the old, and null stops reports.
     */
    private KeyboardChangeListener keyboardChangeListener;

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardStateChangedListener(KeyboardChangeListener keyboardChangeListener) {
        this.keyboardChangeListener = keyboardChangeListener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The first layout has no old height to compare with.
        if (keyboardChangeListener == null || oldHeight == 0) {
            return;
        }
        // Converts dp to pixels: at density 2.5 the threshold is 250 px, so shrinking by 300 px
        // reports shown, by 200 px nothing, and by exactly 250 px also nothing, as the tests are
        // strict.
        int threshold = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        if (oldHeight - height > threshold) {
            keyboardChangeListener.onKeyboardShown();
        } else if (height - oldHeight > threshold) {
            keyboardChangeListener.onKeyboardHidden();
        }
    }

    public interface KeyboardChangeListener {

        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
