/*
 * Drives three screen flows through Robolectric-built activities, with the servers from StandIns
 * opened before each test and closed after it. Tracked events are observed as toasts, so tests
 * switch tracking toasts on in the developer preferences. Because the tracker shows those toasts
 * from a background thread, tests poll for them with awaitTracked. tearDown also resets
 * StrictMode's thread and VM policies to LAX and uproots every Timber tree, which undoes what the
 * developer options test makes the next start install.
 */
package com.meltarix.portal.android.onlinestorage.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.review.ReviewManager;
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingActivity;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.LoginFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StandIns;

import timber.log.Timber;

/**
 * The in-app review on the main screen, the onboarding of a start without an account and the
 * developer options of the login screen, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    /**
     * The Robolectric application; tests restart it or call onCreate to make it apply stored
     * settings.
     */
    private final SmartDriveApplication app = (SmartDriveApplication) RuntimeEnvironment.getApplication();
    private StandIns standIns;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        standIns.close();
        // The developer options test leaves a stricter VM policy and an extra Timber tree behind
        // after its onCreate; resetting here keeps later tests unaffected.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        Timber.uprootAll();
    }

    /** Waits for the tracker's background thread to show the event (tracking toasts on). */
    private static void awaitTracked(String event) throws InterruptedException {
        // Tries up to 250 times, 20 ms apart (about 5 seconds), idling the main looper each round
        // so a toast posted from the background thread gets shown. The final assert names the
        // missing event.
        for (int wait = 0; wait < 250 && !ShadowToast.showedToast(event); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(event, ShadowToast.showedToast(event));
    }

    private static void idle() {
        // Advances the main looper clock by 500 ms, so delayed posts such as pager and fragment
        // work also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void fifthMainScreenStartAsksOnceForAReview() throws Exception {
        HostAppTest.restartWithAccount(app);
        ComponentProvider.getApplicationComponent().getDeveloperPreferences().setTrackingToastOn(true);
        // launchedFlows is static and keeps counting across tests, so counts are compared to the
        // value read here, not to zero.
        int flows = ReviewManager.launchedFlows;

        // Starts one to four create and resume the main screen without launching the review flow.
        for (int start = 1; start < 5; start++) {
            Robolectric.buildActivity(NewSmartDriveActivity.class).setup();
        }
        assertEquals(flows, ReviewManager.launchedFlows);
        // The fifth start launches exactly one flow and tracks that a review might have happened.
        ActivityController<NewSmartDriveActivity> fifth = Robolectric.buildActivity(NewSmartDriveActivity.class).setup();
        assertEquals(flows + 1, ReviewManager.launchedFlows);
        awaitTracked("inapp_review.might_have_happened");

        // Resuming the fifth activity and a sixth start both leave the count at flows + 1, so the
        // review is asked for at most once.
        fifth.pause().resume();
        Robolectric.buildActivity(NewSmartDriveActivity.class).setup();
        assertEquals(flows + 1, ReviewManager.launchedFlows);
    }

    @Test
    public void startWithoutAccountShowsOnboardingWhichEndsInLogin() throws Exception {
        ComponentProvider.getApplicationComponent().getDeveloperPreferences().setTrackingToastOn(true);
        // Without an account, the main screen forwards to onboarding straight away.
        NewSmartDriveActivity main = Robolectric.buildActivity(NewSmartDriveActivity.class).setup().get();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), shown.getComponent().getClassName());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, shown).setup().get();
        idle();

        ViewPager pager = onboarding.findViewById(R.id.cloud_viewpager);
        View next = onboarding.findViewById(R.id.btn_next);
        View login = onboarding.findViewById(R.id.btn_login);
        // The login button stays hidden until the last page. Two clicks on next move the pager
        // from 0 to 2, where next hides and login appears.
        assertEquals(View.GONE, login.getVisibility());
        next.performClick();
        next.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". Page 2 is
        // therefore looked up in the child manager of the first fragment, which hosts the pager.
        Fragment lastPage = onboarding.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.cloud_viewpager + ":2");
        assertEquals(onboarding.getString(R.string.cloud_onboarding_page_3_text),
                ((TextView) lastPage.requireView().findViewById(R.id.text)).getText().toString());

        // Login finishes onboarding and opens AuthActivity with the intent it built; that start
        // tracks the login with campaign=onboarding.
        login.performClick();
        assertTrue(onboarding.isFinishing());
        Intent loginScreen = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), loginScreen.getComponent().getClassName());
        Robolectric.buildActivity(AuthActivity.class, loginScreen).setup();
        awaitTracked("login campaign=onboarding");
    }

    @Test
    public void loginLogoOpensDeveloperOptionsThatTheNextStartHonours() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        idle();
        // The long click must be consumed, returning true. It opens the developer dialog, which
        // lives in LoginFragment's child manager under the tag "DeveloperDialog".
        assertTrue(auth.findViewById(com.meltarix.portal.android.onlinestorage.R.id.image_logo).performLongClick());
        idle();
        LoginFragment loginFragment = (LoginFragment) auth.getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.class.getName());
        DialogFragment developerDialog = (DialogFragment) loginFragment.getChildFragmentManager()
                .findFragmentByTag("DeveloperDialog");
        ListView options = ((AlertDialog) developerDialog.requireDialog()).getListView();
        // Clicks the first three options. The next start then shows they took effect: a VM policy
        // other than LAX, one more Timber tree, and login tracked as a toast.
        for (int option = 0; option < 3; option++) {
            options.performItemClick(null, option, option);
        }

        String laxVmPolicy = StrictMode.VmPolicy.LAX.toString();
        int trees = Timber.treeCount();
        // Calling onCreate again stands for the next start, which reads the options just chosen.
        app.onCreate();
        assertNotEquals(laxVmPolicy, StrictMode.getVmPolicy().toString());
        assertEquals(trees + 1, Timber.treeCount());
        Robolectric.buildActivity(AuthActivity.class).setup();
        awaitTracked("login");
    }
}
