/*
 * Implemented per module; the host shows getFragment, takes its drawer toggle, and forwards screen
 * starts, intents and back presses to it.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * A module's main fragment as the host's main screen shows it.
 */
public interface ModuleFragmentApi {

    Fragment getFragment();

    /**
     * Receives the same arguments as the ModuleActionBarDrawerToggle constructor, so an
     * implementation can pass them straight through.
     */
    ModuleActionBarDrawerToggle getActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                                         @StringRes int openDrawerContentDescRes,
                                                         @StringRes int closeDrawerContentDescRes);

    /**
     * Called each time the host's screen starts.
     */
    void onTabSelected();

    void handleIntent(Activity activity, Intent intent);

    /**
     * @return true when the fragment handled the back press.
     */
    boolean onBackPressed();
}
