/*
 * Drives the drawer toggle's icon by feeding it a drawer slide offset over time, where 0 draws the
 * burger and 1 the arrow, without moving the drawer itself. animateToArrow plays 0 to 1 and then
 * hands the arrow to the action bar's own up indicator. animateToBurger turns the toggle's
 * indicator back on first and then plays 1 to 0.
 */
package com.meltarix.portal.android.onlinestorage.application.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle;

/**
 * Morphs the toolbar's drawer icon between burger and back arrow by playing the toggle's drawer
 * slide from closed to open or back.
 */
public final class BurgerAnimationConductor {

    /**
     * In milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final long ANIMATION_DURATION = 300;

    private BurgerAnimationConductor() {
    }

    /**
     * At the end the drawer indicator is replaced by the action bar's up arrow.
     */
    public static void animateToArrow(final ActionBar actionBar, DrawerLayout drawerLayout, final ModuleActionBarDrawerToggle toggle) {
        ValueAnimator animator = slideAnimator(drawerLayout, toggle, 0f, 1f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Swapped only at the end, so the toggle's drawn arrow stays visible for the whole
                // animation.
                toggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        });
        animator.start();
    }

    public static void animateToBurger(DrawerLayout drawerLayout, ModuleActionBarDrawerToggle toggle) {
        // Enabled before starting; otherwise the slide would animate an indicator that is not
        // shown.
        toggle.setDrawerIndicatorEnabled(true);
        slideAnimator(drawerLayout, toggle, 1f, 0f).start();
    }

    private static ValueAnimator slideAnimator(DrawerLayout drawerLayout, ModuleActionBarDrawerToggle toggle, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIMATION_DURATION);
        // Each frame passes the current value as the slide offset, for example 0.5 halfway
        // through.
        animator.addUpdateListener(animation -> toggle.onDrawerSlide(drawerLayout, (float) animation.getAnimatedValue()));
        return animator;
    }
}
