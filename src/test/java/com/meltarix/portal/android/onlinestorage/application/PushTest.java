/*
 * Checks the app's push setup under Robolectric by restarting the application or calling its
 * onCreate again. Each test then reads back three things: the token saved in the
 * CloudMessagingStore preferences, the Firebase instance id token, and how often the file module
 * registered, counted from the Timber log. The shadowed Play services availability decides whether
 * a start registers, so a test must set it before onCreate or requestFirebaseInitialization. setUp
 * runs Rx io work synchronously, plants the counting tree and clears FirebaseApp instances, and
 * tearDown undoes all three so no state carries into the next test.
 */
package com.meltarix.portal.android.onlinestorage.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessagingService;
import com.meltarix.portal.android.onlinestorage.application.modules.FileHostApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import timber.log.Timber;

/**
 * Push registration, messages and unregistration as the app joins them: the application from the
 * manifest, the real firebase-messaging, the FCM instance id stand-in and the file module's push API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ShadowPlayServices.class)
public class PushTest {

    /** Whether Play services are present: none are installed under Robolectric. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        /**
         * Static so a test can set it before the app asks. setUp resets it to SERVICE_MISSING, so
         * a test that expects registration must switch it to SUCCESS itself.
         */
        static int availability;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return availability;
        }
    }

    /**
     * One instance for the whole test; calling onCreate on it again imitates a new start, while
     * its preferences survive between those calls.
     */
    private final SmartDriveApplication app = (SmartDriveApplication) RuntimeEnvironment.getApplication();
    /** How often the file module's registerPush was called (it logs each call). */
    private int moduleRegistrations;
    /**
     * Matches the exact message text at any priority or tag. If the module logged a different
     * text, the count would stay at zero.
     */
    private final Timber.Tree moduleLog = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (message.equals("Push token received")) {
                moduleRegistrations++;
            }
        }
    };

    @Before
    public void setUp() {
        // The registration's background work runs at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Planted per test and uprooted in tearDown, so registrations are never counted twice
        // across tests.
        Timber.plant(moduleLog);
        // Default for every test is no Play services, under which a start stores no token.
        ShadowPlayServices.availability = ConnectionResult.SERVICE_MISSING;
        // Robolectric keeps static state between tests: drop the FirebaseApp of an earlier
        // test's application; the app's start makes its own.
        FirebaseApp.clearInstancesForTest();
    }

    @After
    public void tearDown() {
        // Null restores RxJava's normal io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        Timber.uproot(moduleLog);
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Idles the main looper first, so work that registration posted there has run before the
     * preference is read. Returns null when no token was saved.
     */
    private String storedToken() {
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSharedPreferences("CloudMessagingStore", Context.MODE_PRIVATE).getString("registration_token", null);
    }

    /**
     * Reads getResult directly instead of attaching a listener, so it expects the instance id task
     * to be finished when called.
     */
    private static String instanceToken() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @Test
    public void startRegistersWithPlayServicesAndReusesTheStoredToken() {
        // restartWithAccount starts with Play services missing, so nothing has been registered
        // yet.
        HostAppTest.restartWithAccount(app);
        assertNull(storedToken());

        // With SUCCESS the next start registers: the saved token equals the instance id token,
        // auto-init is switched on and the module is told once.
        ShadowPlayServices.availability = ConnectionResult.SUCCESS;
        app.onCreate();
        String token = storedToken();
        assertEquals(instanceToken(), token);
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertEquals(1, moduleRegistrations);

        // A further start finds the saved token and tells the module nothing, so the count stays
        // at 1.
        app.onCreate();
        assertEquals(token, storedToken());
        assertEquals(1, moduleRegistrations);
        // An explicit request from the module keeps the same token but calls the module's
        // registerPush again, raising the count to 2.
        app.modulesManager.getHostApi().requestFirebaseInitialization();
        assertEquals(token, storedToken());
        assertEquals(2, moduleRegistrations);
    }

    @Test
    public void serviceRegistersNewTokensAndHandsDataMessagesToTheModule() {
        // Play services stay missing here; onNewToken saves and forwards the token regardless.
        app.onCreate();
        CloudMessagingService service = Robolectric.buildService(CloudMessagingService.class).create().get();

        service.onNewToken("refreshed-token");
        assertEquals("refreshed-token", storedToken());
        assertEquals(1, moduleRegistrations);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with no data shows nothing. The next one, carrying title and body data,
        // becomes exactly one notification with them as title and text.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").build());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "New file").addData("body", "report.pdf was shared with you").build());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New file", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("report.pdf was shared with you", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void removingTheLastAccountUnregisters() {
        SimpleHostAccount account = HostAppTest.restartWithAccount(app);
        FileHostApi hostApi = app.modulesManager.getHostApi();
        // While an account still exists, requestInstanceIdRemoval leaves the instance id token
        // unchanged.
        String unregisteredId = instanceToken();
        hostApi.requestInstanceIdRemoval();
        assertEquals(unregisteredId, instanceToken());

        // Registering now saves that same id, so the change after deletion can be compared against
        // it.
        ShadowPlayServices.availability = ConnectionResult.SUCCESS;
        hostApi.requestFirebaseInitialization();
        assertEquals(unregisteredId, storedToken());

        // Deleting the only account sends the user to AuthActivity, removes the saved token and
        // produces a different instance id token.
        hostApi.getModuleAccountEvents().deleteAccount(account.getUuid());
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(storedToken());
        assertNotEquals(unregisteredId, instanceToken());
    }
}
