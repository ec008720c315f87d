/*
 * Module screen that shows the selected account's login name in a centered TextView, or a fixed
 * string when no account is selected. It implements ModuleFragmentApi so the host can embed it,
 * build its drawer toggle and tell it when its tab is selected. The text is refreshed on every
 * onResume and every onTabSelected. Each refresh asks the account manager afresh, so the screen
 * follows account changes made while it was away.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

/**
 * The file module's main screen: it shows which account is selected.
 */
public class SmartDriveFragment extends Fragment implements ModuleFragmentApi {

    /**
     * Set in onCreateView and null until the first view is created, which showSelectedAccount
     * checks.
     */
    private TextView accountView;

    /**
     * Arguments may be null and are not read by this class.
     */
    public static SmartDriveFragment newInstance(@Nullable Bundle arguments) {
        SmartDriveFragment fragment = new SmartDriveFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        accountView = new TextView(inflater.getContext());
        accountView.setGravity(Gravity.CENTER);
        return accountView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showSelectedAccount();
    }

    /**
     * Shows the selected account's login name, or that there is no account.
     */
    public void showSelectedAccount() {
        // The host may call this through onTabSelected before the view exists; then there is
        // nothing to update.
        if (accountView == null) {
            return;
        }
        // Requires the file module created; the manager is asked each time rather than cached.
        OnlineStorageAccount account = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();
        if (account == null) {
            accountView.setText(R.string.smartdrive_no_account);
        } else {
            accountView.setText(account.getLoginName());
        }
    }

    @Override
    public Fragment getFragment() {
        // The host embeds this fragment instance itself.
        return this;
    }

    @Override
    public ModuleActionBarDrawerToggle getActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                                                int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // Plain module toggle built from the host's drawer, toolbar and description strings, with
        // nothing specific to this screen.
        return new ModuleActionBarDrawerToggle(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    @Override
    public void onTabSelected() {
        showSelectedAccount();
    }

    /**
     * The screen has nothing to open from an intent.
     */
    @Override
    public void handleIntent(Activity activity, Intent intent) {
    }

    /**
     * The screen has no inner navigation to go back in.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
