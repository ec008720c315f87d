/*
 * Hosts the file module's main fragment and a navigation drawer in a toolbar-and-drawer layout,
 * and exposes drawer, toolbar and title control to modules through HostActivityApi. onCreate
 * injects dependencies and binds views, then reuses or creates the main fragment and builds the
 * drawer toggle from it. Later callbacks such as onStart, onNewIntent and onBackPressed delegate
 * to that fragment. Switches between burger and arrow icons are throttled through a Handler and
 * tracked with isInBurgerState so each transition animates once. The activity finishes when an
 * account removal leaves no accounts.
 */
package com.meltarix.portal.android.onlinestorage.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.account.events.AccountRemovedEvent;
import com.meltarix.portal.android.onlinestorage.activity.BaseFileListActivity;
import com.meltarix.portal.android.onlinestorage.application.animation.BurgerAnimationConductor;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;
import com.meltarix.portal.android.onlinestorage.application.ratingdialog.AppStats;
import com.meltarix.portal.android.onlinestorage.application.ratingdialog.RatingDialogManager;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;
import com.meltarix.portal.android.onlinestorage.modules.FileModule;

import java.util.Objects;
import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewSmartDriveActivity extends BaseFileListActivity implements HostActivityApi {

    /**
     * Delay in milliseconds before a burger/arrow change is applied; a newer request within this
     * window replaces the pending one.
     */
    private static final int BURGER_STATE_THROTTLE_TIME = 100;

    /**
     * Created without arguments, so it posts to the looper of the thread constructing the
     * activity, normally the main thread where the toolbar animations run.
     */
    private final Handler handler = new Handler();
    @Inject
    ModulesManager modulesManager;
    @Inject
    AppStats appStats;
    @Inject
    RatingDialogManager ratingDialogManager;
    private FileModule fileModule;
    private ModuleFragmentApi mainFragment;
    private DrawerLayout navigationDrawer;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Starts true because the toggle's indicator is enabled in onCreate; it records which icon is
     * shown so repeated requests for the same state do nothing.
     */
    private boolean isInBurgerState = true;
    private ModuleActionBarDrawerToggle actionBarDrawerToggle;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection has to come before modulesManager, appStats and ratingDialogManager are first
        // used below.
        HostComponentProvider.getHostComponent().inject(this);
        setContentView(R.layout.host_activity_main);
        bindViews();
        fileModule = (FileModule) modulesManager.getFileModule();
        setSupportActionBar(toolbar);

        // After recreation the fragment manager restores the fragment under this tag, so it is
        // looked up first to avoid adding a second copy.
        mainFragment = (SmartDriveFragment) getSupportFragmentManager().findFragmentByTag("SmartDriveFragment");

        if (mainFragment == null) {
            // The fragment is built from the module and added only when none was restored; the
            // same tag string lets the lookup above find it next time.
            mainFragment = fileModule.getFragments().getMainFragment(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_activity_fragment_container, mainFragment.getFragment(), "SmartDriveFragment")
                    .addToBackStack(SmartDriveFragment.class.getSimpleName())
                    .commit();
        }

        // The toggle needs navigationDrawer and toolbar, so bindViews and the fragment setup must
        // run first; registering it as a drawer listener keeps its icon in step with drawer
        // slides.
        actionBarDrawerToggle = mainFragment.getActionBarDrawerToggle(this, navigationDrawer, toolbar, R.string.cloud_drawer_open, R.string.cloud_drawer_close);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        navigationDrawer.addDrawerListener(actionBarDrawerToggle);

        initNavigationDrawer();
        // Runs on every onCreate, so a recreated activity is counted again.
        appStats.incrementAppStartCount();
        fileModule.onHostActivityCreated(this);
    }

    private void bindViews() {
        navigationDrawer = findViewById(R.id.navigationdrawer);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar_layout);
    }

    private void initNavigationDrawer() {
        // The drawer fragment is restored by the fragment manager after recreation, so it is added
        // only when no fragment with its tag exists.
        if (getSupportFragmentManager().findFragmentByTag(NavigationDrawerFragment.TAG) == null) {
            Fragment navigationDrawerFragment = fileModule.getFragments().getNavigationDrawerFragment(new Bundle());
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.navigationdrawer_fragment, navigationDrawerFragment, NavigationDrawerFragment.TAG);
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved, at
            // the cost that the transaction may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notifies the main fragment each time the activity becomes visible.
        mainFragment.onTabSelected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        askForInAppReview();
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        mainFragment.handleIntent(this, newIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void askForInAppReview() {
        // Skips the review prompt while the activity is finishing, for example after the last
        // account was removed.
        if (!isFinishing()) {
            ratingDialogManager.askForInAppReview(this);
        }
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(null);
            // syncState runs after the restore in onCreate has settled, so the indicator matches
            // whether the drawer is open.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise the main fragment may consume it, and the
        // default back handling runs only when the fragment returns false.
        if (navigationDrawer.isDrawerOpen(GravityCompat.START)) {
            navigationDrawer.closeDrawer(GravityCompat.START);
        } else {
            if (!mainFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void setDrawerIndicatorEnabled(final boolean enabled) {
        // Clears any pending change so only the latest call within 100 ms takes effect; for
        // example false then true in quick succession runs only true, which does nothing while the
        // burger is already shown.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            // The flag guards both branches, so an animation starts only on a real change of
            // state.
            if (!enabled && isInBurgerState) {
                isInBurgerState = false;
                ActionBar actionBar = getSupportActionBar();
                // A missing action bar fails here with a NullPointerException rather than inside
                // the animation.
                Objects.requireNonNull(actionBar);
                BurgerAnimationConductor.animateToArrow(actionBar, navigationDrawer, actionBarDrawerToggle);
            } else if (enabled && !isInBurgerState) {
                isInBurgerState = true;
                BurgerAnimationConductor.animateToBurger(navigationDrawer, actionBarDrawerToggle);
            }
        }, BURGER_STATE_THROTTLE_TIME);
    }

    @Override
    public boolean isDrawerOpened() {
        // These drawer methods tolerate a null drawer, which can only occur before bindViews has
        // run.
        return navigationDrawer != null && navigationDrawer.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void closeDrawer() {
        if (navigationDrawer != null) {
            navigationDrawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void openDrawer() {
        if (navigationDrawer != null) {
            navigationDrawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public Fragment getCurrentMainFragment() {
        return mainFragment.getFragment();
    }

    @Override
    public void enableDrawer(final boolean enable) {
        if (enable) {
            // LOCK_MODE_LOCKED_CLOSED closes an open drawer and stops swipe gestures from opening
            // it.
            navigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            navigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void updateToolbarTitle(String title, String subtitle) {
    }

    @Override
    public void updateToolbarTitle(final String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void showHamburger(final boolean showHamburger) {
        // Without an action bar there is no indicator to animate, so the request is ignored.
        if (getSupportActionBar() == null) {
            return;
        }

        setDrawerIndicatorEnabled(showHamburger);
    }

    @Override
    public void setToolbarElevation(final float elevation) {
        // Removing the state list animator stops AppBarLayout's own elevation animations from
        // overriding the value set next.
        appBarLayout.setStateListAnimator(null);
        ViewCompat.setElevation(appBarLayout, elevation);
    }

    /**
     * Delivered on the main thread, so finish can be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(final AccountRemovedEvent accountRemovedEvent) {
        // accountManager is inherited from the base activity; the activity closes only when the
        // removed account was the last one.
        if (accountManager.getListOfAccounts().isEmpty()) {
            finish();
        }
    }

    @Override
    public void showBottomNavigation() {
    }

    @Override
    public void hideBottomNavigation() {
    }

    @Override
    protected void onDestroy() {
        // Drops any pending burger/arrow change so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
