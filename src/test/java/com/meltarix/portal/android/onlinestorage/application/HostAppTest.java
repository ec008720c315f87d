/*
 * Starts the host app as Android would under Robolectric and checks its startup with and without
 * an account, the main activity and the FileHostApi handed to the file module. restartWithAccount
 * stores an account and runs onCreate again; every test that needs a logged-in state goes through
 * it. The tests that check the no-account state and the onboarding redirect rely on no account
 * being stored beforehand. settle and explicit main-looper idling move animations and posted work
 * forward, so assertions see their final state.
 */
package com.meltarix.portal.android.onlinestorage.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.account.events.AccountRemovedEvent;
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingActivity;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.modules.FileHostApi;
import com.meltarix.portal.android.onlinestorage.application.modules.FileHostTracker;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.StandIns;
import java.util.List;

/**
 * The host app as Android starts it: the application from the manifest, its host graph, the file
 * module, the main screen and the host API the module uses.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppTest {

    /**
     * The cast holds because Robolectric builds the application class named in the manifest.
     */
    private final SmartDriveApplication app = (SmartDriveApplication) RuntimeEnvironment.getApplication();
    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void stopStandIns() {
        standIns.close();
    }

    /** Stores an account as a completed login does, then starts the app again. */
    static SimpleHostAccount restartWithAccount(SmartDriveApplication app) {
        HostAccountManager accounts = HostComponentProvider.getHostComponent().getHostAccountManager();
        SimpleHostAccount account = accounts.addNewAccount(Brand.MAILCOM.getId(), "user@mail.example");
        // onAccountCreated runs the follow-up steps for the new account before the app restarts.
        accounts.onAccountCreated(account);
        // Calling onCreate again makes the app start over with the account already stored, which
        // is how later checks see it loaded.
        app.onCreate();
        return account;
    }

    /** Runs the drawer's slide to its end; Robolectric draws no frames that would run it. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms advance the clock by about one second, with computeScroll moving the
        // slide at each step.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static List<WorkInfo> work(Context context, String name) throws Exception {
        // The WorkManager query returns a future, and get blocks until it completes.
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
    }

    @Test
    public void appStartsWithAndWithoutAStoredAccount() throws Exception {
        assertTrue(HostComponentProvider.isComponentReady());
        assertNotNull(ComponentProvider.getApplicationComponent());
        assertTrue(app.modulesManager.getAccountManager().getListOfAccounts().isEmpty());
        assertNull(app.modulesManager.getFileModule().getIAPConfig());
        // Even without an account, startup schedules an alarm and enqueues the unique work checked
        // next.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertFalse(work(app, "MobsiDataDownloaderWorker").isEmpty());

        SimpleHostAccount account = restartWithAccount(app);

        List<SimpleHostAccount> loaded = app.modulesManager.getAccountManager().getListOfAccounts();
        assertEquals(1, loaded.size());
        assertEquals(account.getUuid(), loaded.get(0).getUuid());
        assertEquals("user@mail.example", ComponentProvider.getApplicationComponent()
                .getOnlineStorageAccountManager().getSelectedAccount().getLoginName());
        // The IAP config exists only once an account is stored, unlike at the first start.
        assertNotNull(app.modulesManager.getFileModule().getIAPConfig());
    }

    @Test
    public void withoutAccountTheMainScreenGivesWayToOnboarding() {
        Activity main = Robolectric.buildActivity(NewSmartDriveActivity.class).setup().get();

        // No account is stored in this test, so the main screen finishes and starts onboarding.
        assertTrue(main.isFinishing());
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsModuleFragmentAndDrawer() {
        restartWithAccount(app);
        ActivityController<NewSmartDriveActivity> controller =
                Robolectric.buildActivity(NewSmartDriveActivity.class).setup();
        NewSmartDriveActivity main = controller.get();
        // Runs posted work such as fragment transactions before the fragments are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SmartDriveFragment") instanceof SmartDriveFragment);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(NavigationDrawerFragment.TAG));
        assertSame(main.getCurrentMainFragment(), main.getSupportFragmentManager().findFragmentByTag("SmartDriveFragment"));

        DrawerLayout drawer = main.findViewById(R.id.navigationdrawer);
        main.openDrawer();
        settle(drawer);
        assertTrue(main.isDrawerOpened());
        // Back while the drawer is open closes the drawer instead of finishing the activity.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        DrawerArrowDrawable icon = (DrawerArrowDrawable) ((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon();
        // showHamburger(false) animates the icon to progress 1, the arrow; one second of idling
        // lets the animation finish.
        main.showHamburger(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, icon.getProgress(), 0.01f);
        main.showHamburger(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, icon.getProgress(), 0.01f);

        main.updateToolbarTitle("Documents");
        assertEquals("Documents", main.getSupportActionBar().getTitle());
        main.enableDrawer(false);
        // Disabling the drawer locks it closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // The event alone does not finish the screen while an account remains; deleting the last
        // account does, once posted work runs.
        main.onEvent(new AccountRemovedEvent());
        assertFalse(main.isFinishing());
        HostAccountManager accounts = app.modulesManager.getAccountManager();
        accounts.deleteAccount(accounts.getListOfAccounts().get(0).getUuid());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void hostApiHandsTheModuleIntentsAccountsAndServices() {
        SimpleHostAccount account = restartWithAccount(app);
        FileHostApi hostApi = app.modulesManager.getHostApi();

        assertEquals(NewSmartDriveActivity.class.getName(), hostApi.getLauncherActivityIntent().getComponent().getClassName());
        assertEquals(AuthActivity.class.getName(), hostApi.getLoginActivityIntent().getComponent().getClassName());
        assertEquals(1, hostApi.getAccountsList().size());
        assertEquals(account.getUuid(), hostApi.getCurrentSelectedAccount().getUuid());
        assertNotNull(hostApi.getLockScreen());
        assertNotNull(hostApi.getDirectories());
        assertSame(app, hostApi.getApplication());
        assertTrue(hostApi.getHostTracker() instanceof FileHostTracker);
        assertNotNull(hostApi.getAccountsFragment());

        Activity main = Robolectric.buildActivity(NewSmartDriveActivity.class).setup().get();
        HostAccount expired = hostApi.getAccountsList().iterator().next();
        // The main activity serves as the context from which onTokenExpired starts AuthActivity,
        // passing the expired account's uuid as account_id.
        hostApi.getModuleAccountEvents().onTokenExpired(main, expired, 0);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(account.getUuid(), login.getStringExtra("account_id"));
    }
}
