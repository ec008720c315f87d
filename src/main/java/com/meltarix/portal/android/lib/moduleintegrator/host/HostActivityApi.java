/*
 * Implemented by the host and called by a module's fragments to change the shared main screen;
 * getCurrentMainFragment lets a fragment see which fragment is shown there.
 */
package com.meltarix.portal.android.lib.moduleintegrator.host;

import androidx.fragment.app.Fragment;

/**
 * The host's main screen as a module's fragments drive it: drawer, toolbar and bottom navigation.
 */
public interface HostActivityApi {

    void setDrawerIndicatorEnabled(boolean enabled);

    boolean isDrawerOpened();

    void closeDrawer();

    void openDrawer();

    Fragment getCurrentMainFragment();

    void enableDrawer(boolean enable);

    void updateToolbarTitle(String title, String subtitle);

    void updateToolbarTitle(String title);

    void showHamburger(boolean showHamburger);

    void setToolbarElevation(float elevation);

    void showBottomNavigation();

    void hideBottomNavigation();
}
