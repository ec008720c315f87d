/*
 * Tests the PIN lock screen under Robolectric. Before each test an account and a PIN are stored
 * and the application's onCreate runs again, so the app starts locked. openLockScreen starts the
 * main activity, checks that it finishes and hands over to UnlockActivity, then builds that screen
 * from the handed-over intent; press() clicks pad keys by their labels. The tests cover unlocking
 * with the PIN, passing on the original intent or a result, a wrong PIN, logout, and the biometric
 * prompt through Robolectric's shadows.
 */
package com.meltarix.portal.android.onlinestorage.application.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.SmartDriveApplication;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import stubs.StandIns;

/**
 * The pin lock as the file module starts it: the app starts locked with a PIN set, the main screen
 * gives way to the lock screen, and the PIN, logout or the biometric prompt (Robolectric's) leads on.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /**
     * Six digits, the length the pad waits for: five of them leave the entry incomplete.
     */
    private static final String PIN = "258013";

    private final SmartDriveApplication app = (SmartDriveApplication) RuntimeEnvironment.getApplication();
    private final PinlockStore store = new PinlockStore(app);
    private StandIns standIns;

    /** Stores an account and a PIN, then starts the app again. */
    @Before
    public void startLockedApp() throws Exception {
        standIns = StandIns.start();
        HostAccountManager accounts = HostComponentProvider.getHostComponent().getHostAccountManager();
        accounts.onAccountCreated(accounts.addNewAccount(Brand.MAILCOM.getId(), "user@mail.example"));
        store.setPin(PIN);
        // Running onCreate again after storing the PIN makes the app decide its lock state as it
        // does at start.
        app.onCreate();
    }

    @After
    public void stopStandIns() {
        standIns.close();
    }

    /** Starts the main screen with the given intent and follows it to the lock screen it opens. */
    private UnlockActivity openLockScreen(Intent main) {
        Activity activity = Robolectric.buildActivity(NewSmartDriveActivity.class, main).setup().get();
        // While locked, the main screen finishes at once and starts the lock screen.
        assertTrue(activity.isFinishing());
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // The lock screen is built from the intent the main screen started, which carries the
        // original action and extras along.
        return Robolectric.buildActivity(UnlockActivity.class, unlock).setup().get();
    }

    /** Presses the pad's keys with these labels. */
    private static void press(Activity activity, String... keys) {
        ViewGroup pad = activity.findViewById(R.id.pinlock_view);
        for (String key : keys) {
            // Searches every row of the pad and clicks each key whose text equals the label; a
            // label with no key is ignored.
            for (int row = 0; row < pad.getChildCount(); row++) {
                ViewGroup keyRow = (ViewGroup) pad.getChildAt(row);
                for (int i = 0; i < keyRow.getChildCount(); i++) {
                    if (((TextView) keyRow.getChildAt(i)).getText().toString().equals(key)) {
                        keyRow.getChildAt(i).performClick();
                    }
                }
            }
        }
        // Runs work posted by the clicks, such as the check after the last digit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressPin(Activity activity, String pin) {
        // split("") gives one string per character, so "258013" becomes the six keys "2", "5",
        // "8", "0", "1", "3".
        press(activity, pin.split(""));
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.message_top)).getText().toString();
    }

    @Test
    public void withAPinSetTheModuleStartOpensTheLockScreen() {
        assertTrue(ComponentProvider.getApplicationComponent().getHostApi().getLockScreen().isLocked());
        openLockScreen(new Intent());
    }

    @Test
    public void rightPinUnlocksAndHandsOnTheSharedContentOrTheResult() {
        Uri stream = Uri.parse("content://files/1");
        UnlockActivity unlock = openLockScreen(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, stream).putExtra(Intent.EXTRA_SUBJECT, "photo.jpg"));
        // The subtitle shows the locked account's login name.
        assertEquals("user@mail.example", ((TextView) unlock.findViewById(R.id.subtitle)).getText().toString());
        View dots = unlock.findViewById(R.id.dot_indicators);
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // six dots of radius 8 dp, 32 dp apart, with a 2 dp stroke
        assertEquals((int) ((5 * 32 + 16 + 2) * app.getResources().getDisplayMetrics().density), dots.getMeasuredWidth());

        pressPin(unlock, PIN.substring(0, 5));
        assertFalse(unlock.isFinishing());
        // The sixth digit completes the PIN, unlocks the store and finishes the screen.
        pressPin(unlock, PIN.substring(5));

        assertFalse(store.isLocked());
        assertTrue(unlock.isFinishing());
        Intent main = shadowOf(unlock).getNextStartedActivity();
        assertEquals(NewSmartDriveActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started again with the original share action and its extras.
        assertEquals(Intent.ACTION_SEND, main.getAction());
        assertEquals(stream, main.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("photo.jpg", main.getStringExtra(Intent.EXTRA_SUBJECT));

        // Locks again to test a lock screen that was started for a result.
        store.setLocked();
        UnlockActivity forResult = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        ComponentName caller = new ComponentName(app, NewSmartDriveActivity.class);
        // With a calling activity set, the right PIN ends with RESULT_OK and an intent for the
        // caller instead of starting the main screen.
        shadowOf(forResult).setCallingActivity(caller);
        pressPin(forResult, PIN);
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertEquals(caller, shadowOf(forResult).getResultIntent().getComponent());
        assertNull(shadowOf(forResult).getNextStartedActivity());
        assertFalse(store.isLocked());
    }

    @Test
    public void wrongPinShowsTheErrorResetsThePadAndOffersLogout() {
        UnlockActivity unlock = openLockScreen(new Intent());
        pressPin(unlock, "111111");

        TextView top = unlock.findViewById(R.id.message_top);
        assertEquals(unlock.getString(R.string.lock_screen_wrong_pin), message(unlock));
        // The wrong-PIN message uses the brand error colour, and the logout link and bottom
        // message become visible.
        assertEquals(ContextCompat.getColor(app, R.color.brand_error), top.getCurrentTextColor());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.logout).getVisibility());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.message_bottom).getVisibility());
        assertTrue(store.isLocked());
        assertFalse(unlock.isFinishing());

        // The pad was emptied: the right PIN now goes in whole.
        pressPin(unlock, PIN);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void logoutFromTheLockScreenDeletesTheAccountsAndOpensLogin() throws Exception {
        UnlockActivity unlock = openLockScreen(new Intent());
        pressPin(unlock, "111111");
        unlock.findViewById(R.id.logout).performClick();
        // Logout runs in the background, so this polls for at most 500 × 10 ms = 5 s, idling the
        // looper until the screen finishes and the PIN is cleared.
        for (int i = 0; i < 500 && (!unlock.isFinishing() || store.isPinSet()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(HostComponentProvider.getHostComponent().getHostAccountManager().getListOfAccounts().isEmpty());
        assertFalse(store.isPinSet());
        assertTrue(unlock.isFinishing());
        // After the accounts are gone, the login screen is started.
        assertEquals(AuthActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void biometricPromptUnlocksOrFallsBackToThePin() {
        // Biometrics enabled in the store and available on the device make the lock screen open
        // the prompt at start.
        store.setBiometricEnabled(true);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        UnlockActivity unlock = openLockScreen(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unlock.getString(R.string.lock_screen_enter_pin_biometric), message(unlock));

        // A cancelled prompt goes back to the plain PIN message.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unlock.getString(R.string.lock_screen_enter_pin), message(unlock));

        // The biometric key reopens the prompt; a hardware error shows its own text and the store
        // stays locked.
        press(unlock, unlock.getString(R.string.pin_pad_biometric_key));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "Sensor busy");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sensor busy", message(unlock));
        assertTrue(store.isLocked());

        press(unlock, unlock.getString(R.string.pin_pad_biometric_key));
        // A successful prompt unlocks and starts the main screen.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.isLocked());
        assertEquals(NewSmartDriveActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }
}
