/*
 * An ActionBarDrawerToggle with nothing added, giving host and modules one named type for the
 * toggle that ModuleFragmentApi returns; like any such toggle, it reacts to drawer events only
 * once it is registered as the DrawerLayout's listener.
 */
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.app.Activity;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer toggle of the host's toolbar, which a module's main fragment supplies.
 */
public class ModuleActionBarDrawerToggle extends ActionBarDrawerToggle {

    public ModuleActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                       @StringRes int openDrawerContentDescRes,
                                       @StringRes int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
