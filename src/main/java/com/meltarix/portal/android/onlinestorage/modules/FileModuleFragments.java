/*
 * Gives the host the file module's two fragments. Neither method keeps state. Each one passes the
 * host's bundle, which may be null, to that fragment's newInstance, so the host decides the
 * arguments every fragment starts with.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;

/**
 * The fragments the file module puts on the host's main screen.
 */
public class FileModuleFragments {

    /**
     * A new main fragment, a {@link SmartDriveFragment}, with the given arguments.
     */
    public ModuleFragmentApi getMainFragment(@Nullable Bundle bundle) {
        return SmartDriveFragment.newInstance(bundle);
    }

    /**
     * Typed as a plain Fragment, while the main fragment is typed as ModuleFragmentApi.
     */
    public Fragment getNavigationDrawerFragment(@Nullable Bundle bundle) {
        return NavigationDrawerFragment.newInstance(bundle);
    }
}
