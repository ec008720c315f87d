/*
 * Supplies a bare FrameLayout as the drawer's content and fills it with the accounts fragment that
 * the HostApi provides, nesting that fragment in this one's child fragment manager. The
 * container's fixed id ties the child transaction to the view, and it lets the restored child find
 * its container after recreation.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

/**
 * The content of the host's navigation drawer: the accounts list the host supplies.
 */
public class NavigationDrawerFragment extends Fragment {

    public static final String TAG = "NavigationDrawerFragment";

    /**
     * Arguments may be null; this class reads none of them itself.
     */
    public static NavigationDrawerFragment newInstance(@Nullable Bundle arguments) {
        NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code rather than inflated, so the id must be set here: the transaction below
        // and the restored child locate their container by it.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.navigation_drawer_accounts);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the list itself.
        if (savedInstanceState == null) {
            // Needs the file module created, since ComponentProvider throws before then; replace
            // drops any child already in the container.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.navigation_drawer_accounts, ComponentProvider.getApplicationComponent().getHostApi().getAccountsFragment())
                    .commit();
        }
    }
}
