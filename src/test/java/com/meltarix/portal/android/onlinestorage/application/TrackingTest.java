/*
 * Checks what the tracker and the crash reporter send. Each test restarts the app with an account
 * and stored mobsi data, then polls the servers from StandIns: pixel URIs collect in
 * standIns.pixels.requests and crash events arrive as JSON in standIns.crashes. The Brain batch is
 * read back from the batch tracking preferences, where events accumulate until the interval alarm
 * or the batch's size sends them. The polling helpers stop after a bounded wait and return
 * whatever they found, so the assertions after them carry the expectation. setUp retries the fixed
 * ports and saves the default uncaught-exception handler, which tearDown restores after closing
 * Sentry, since a restarted app installs its own.
 */
package com.meltarix.portal.android.onlinestorage.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.android.inapppurchase.tracking.ExtendedTrackingInfo;
import com.meltarix.portal.android.inapppurchase.tracking.TrackAction;
import com.meltarix.portal.android.inapppurchase.tracking.TrackIapActionListener;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiStore;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.UserDataResponse;
import com.meltarix.portal.android.onlinestorage.application.authentication.AuthActivity;
import com.meltarix.portal.android.onlinestorage.application.data.AppSharedPrefsRegistry;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.sentry.Sentry;
import stubs.StandIns;
import stubs.StubServer;

/**
 * Tracking (Trop pixels, the Brain batch) and crash reporting (Sentry) of the app as Android
 * starts it, against the pixel and crash report stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Mobsi user data as its download returns it. hashedUasAccountId h42, countryIso DE and optout
     * 0 reappear in the pixels as hid=h42, country=de and optout=0.
     */
    private static final String MOBSI = "{\"details\": {\"hashedUasAccountId\": \"h42\", \"age\": 30,"
            + " \"registeredSince\": \"2020-01-02T03:04:05.000+0100\"}, \"address\": {\"countryIso\": \"DE\","
            + " \"zipCode\": \"10115\"}, \"contact\": {\"gender\": \"FEMALE\"}, \"permissions\": {\"optout\": 0}}";

    private final SmartDriveApplication app = (SmartDriveApplication) RuntimeEnvironment.getApplication();
    private StandIns standIns;
    /**
     * Saved in setUp because a restart replaces the process-wide default handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void startStandIns() throws Exception {
        // The stand-ins' ports are fixed; another test run on this machine may hold them a while.
        for (int i = 0; standIns == null; i++) {
            try {
                standIns = StandIns.start();
            } catch (BindException e) {
                // 600 retries 200 ms apart allow about two minutes before the BindException is
                // rethrown.
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void stopStandIns() {
        // Sentry is process-wide, so it is closed here before the handler is restored and the
        // servers stop.
        Sentry.close();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        standIns.close();
    }

    /** An account with the mobsi data its download stores (tracking allowed), in a restarted app. */
    private void restartWithTrackedAccount(boolean crashTrackingOptIn) throws Exception {
        // commit writes the opt-in synchronously, before the restart, so the started app reads the
        // new value.
        app.getSharedPreferences("crash_tracking_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("tracking_crashes", crashTrackingOptIn).commit();
        SimpleHostAccount account = HostAppTest.restartWithAccount(app);
        // Stored for the account the restart created, after that restart.
        new MobsiStore(app, account.getUuid())
                .storeDemographicData(new ObjectMapper().readValue(MOBSI, UserDataResponse.class));
    }

    private List<String> awaitPixels(String part, int count) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Up to 150 rounds: the first without sleeping, the rest 100 ms apart (about 15 seconds).
        // Each round rebuilds the list from all requests so far and stops once count URIs contain
        // part, so it may return fewer.
        for (int i = 0; i < 150 && found.size() < count; i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            found.clear();
            for (StubServer.Request request : standIns.pixels.requests) {
                if (request.uri.contains(part)) {
                    found.add(request.uri);
                }
            }
        }
        return found;
    }

    /** The stored Brain batch, once a part of it matches the pattern. */
    private String awaitBatch(String pattern) throws InterruptedException {
        String batch = "";
        // Rereads batchedUrl (empty by default) each round until the pattern is found or about 15
        // seconds pass. If it never matches, the last batch read is returned anyway.
        for (int i = 0; i < 150 && !Pattern.compile(pattern).matcher(batch).find(); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            batch = app.getSharedPreferences(AppSharedPrefsRegistry.BATCH_TRACKING_HELPER.getPreferenceName(), Context.MODE_PRIVATE)
                    .getString("batchedUrl", "");
        }
        return batch;
    }

    private JsonNode awaitCrash(String message) throws InterruptedException {
        // Waits up to 15 000 ms for an event whose message equals the text; on a timeout the
        // assert fails, naming that message.
        JsonNode event = standIns.crashes.await(e -> message.equals(e.path("message").asText()), 15_000);
        assertNotNull("no crash report " + message, event);
        return event;
    }

    private void fireIntervalAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Fires whichever alarm is scheduled next, then idles the main looper so the work it
        // starts runs.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackedEventSendsTropPixelBatchesBrainAndToastsInDeveloperMode() throws Exception {
        restartWithTrackedAccount(false);
        new DeveloperPreferences(app).setTrackingToastOn(true);

        // One call has three effects. It sends a Trop pixel for section login and appends an event
        // to the Brain batch, with the label's space encoded as +. With developer toasts on, it
        // also shows a toast of section and label.
        ComponentProvider.getApplicationComponent().getTracker().callTracker(TrackerSection.PI_LOGIN, "campaign=spring sale");

        List<String> trop = awaitPixels("section=login", 1);
        assertEquals(1, trop.size());
        // The d value is only required to be one to four digits.
        assertTrue(trop.get(0), trop.get(0).matches(
                "/trop\\?portal=mailcom&section=login&hid=h42&av=38125&country=de&crx=&optout=0&d=\\d{1,4}"));
        // The "sale$" pattern waits until this event ends the batch.
        assertTrue(awaitBatch("sale$").matches(".*&pushset=1\\?n=login&p=\\d+&campaign=spring\\+sale"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login campaign=spring sale", ShadowToast.getTextOfLatestToast());

        // An account that opted out is tracked without its id.
        new MobsiStore(app, app.modulesManager.getAccountManager().getListOfAccounts().get(0).getUuid())
                .storeDemographicData(new ObjectMapper().readValue("{\"permissions\": {\"optout\": 1}}", UserDataResponse.class));
        // After optout 1 is stored without details, the next pixel has an empty hid and optout=1,
        // while country is still de.
        ComponentProvider.getApplicationComponent().getTracker().callTracker(TrackerSection.PI_UNLOCK);
        assertTrue(awaitPixels("section=unlock", 1).get(0)
                .matches("/trop\\?portal=mailcom&section=unlock&hid=&av=38125&country=de&crx=&optout=1&d=\\d+"));
    }

    @Test
    public void intervalAlarmSendsTheStoredBatchOnceAndAFullBatchGoesOutAtOnce() throws Exception {
        restartWithTrackedAccount(false);
        ComponentProvider.getApplicationComponent().getTracker().callTracker(TrackerSection.IAP_API_SUCCESS, "order=1");
        // Confirms the event is in the stored batch before the restart.
        awaitBatch("order=1");

        // The restart sets up the alarm; firing it sends the stored batch as one Brain request,
        // with the event placed after the header.
        app.onCreate();
        fireIntervalAlarm();

        List<String> sent = awaitPixels("order=1", 1);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).matches(
                "/brain\\?ts=\\d+&av=6\\.3\\.0-38125&brand=unknown&dm=[^&]*&os=[^&]*&hid=[^&]*&pushset=1"
                        + "\\?n=iap\\.api\\.success&p=\\d+&order=1\\?t=\\d+"));
        // Once sent, the batch shrinks back to its header, which ends in pushset=1.
        assertTrue(awaitBatch("pushset=1$").endsWith("pushset=1"));
        // Request count after the first send. The second alarm must add nothing, and the full
        // batch below adds exactly one.
        int requests = standIns.pixels.requests.size();

        // The batch holds only its header, so this alarm sends no request.
        fireIntervalAlarm();
        Tracker tracker = ComponentProvider.getApplicationComponent().getTracker();
        // Each label is over 600 characters, so adding the second event makes the batch too long.
        // The batch holding k=1 then goes out at once, and k=2 starts a new stored batch.
        String label = "x=" + "a".repeat(600);
        tracker.callTracker(TrackerSection.IAP_API_PURCHASE, label + "&k=1");
        tracker.callTracker(TrackerSection.IAP_API_PURCHASE, label + "&k=2");

        List<String> full = awaitPixels("&k=1", 1);
        assertEquals(1, full.size());
        assertFalse(full.get(0).contains("&k=2"));
        assertTrue(awaitBatch("&k=2").contains("pushset=1?n=iap.api.purchase&p="));
        assertEquals(requests + 1, standIns.pixels.requests.size());
    }

    @Test
    public void inAppPurchaseActionsAreTrackedWithTheirSectionsAndLabels() throws Exception {
        restartWithTrackedAccount(false);
        TrackIapActionListener listener = app.inAppPurchaseTrackerProvider.get().getInAppPurchaseTrackerListener();

        // Every TrackAction is sent with the same info, plus an error type only for
        // EVENT_PURCHASE_FAILED. The expected list below shows each action's section in the order
        // values() returns them.
        for (TrackAction action : TrackAction.values()) {
            listener.trackAction(action, new ExtendedTrackingInfo("spring", "b", 5, 2, "sku1",
                    action == TrackAction.EVENT_PURCHASE_FAILED ? "network" : null));
        }
        // With only the 5 set, the expected label is just mc=android_app, so no count appears
        // without both numbers.
        listener.trackAction(TrackAction.VIEW_LANDING_PAGE, new ExtendedTrackingInfo(null, null, 5, null, null, null));

        // count=2%7C5 is the two counts joined by a URL-encoded |, with the second argument (2)
        // first.
        String full = "mc=android_app&campaign=spring&variant=b&count=2%7C5&uivariant=sku1";
        // Batch events have the form ?n=<section>&p=<number>&<label>, and the groups take section
        // and label. The "app$" pattern waits for the last event, whose label ends in
        // mc=android_app.
        Matcher events = Pattern.compile("\\?n=([^&]+)&p=-?\\d+&([^?]*)").matcher(awaitBatch("app$"));
        List<String> tracked = new ArrayList<>();
        while (events.find()) {
            tracked.add(events.group(1) + " " + events.group(2));
        }
        assertEquals(List.of("iap.landingpage.view " + full, "iap.landingpage.back " + full,
                "iap.api.purchase " + full, "iap.api.success " + full, "iap.user.cancelled " + full,
                "iap.api.error " + full + "&errtype=network", "iap.landingpage.view mc=android_app"), tracked);
    }

    @Test
    public void foregroundIsTrackedAndFragmentsLeaveBreadcrumbsInCrashReports() throws Exception {
        restartWithTrackedAccount(true);

        // Starting an activity brings the app to the foreground, which sends the
        // app_state_foreground pixel and leaves lifecycle breadcrumbs for the activity and its
        // fragment.
        Robolectric.buildActivity(AuthActivity.class).setup();

        // The key of the sociodemographic parameter is withheld, so the parameter stays empty.
        assertTrue(awaitPixels("section=app_state_foreground", 1).get(0)
                .matches("/trop\\?portal=mailcom&section=app_state_foreground&hid=h42&av=38125&country=de&crx=&optout=0&d=\\d+"));
        CrashInfo.submitHandledCrash(new IllegalStateException("after the login screen"), "lifecycle");
        List<String> crumbs = new ArrayList<>();
        // Each crumb is read as category, message and its data as JSON, so the fragment crumb also
        // carries the activity name.
        for (JsonNode crumb : awaitCrash("after the login screen").path("breadcrumbs").path("values")) {
            crumbs.add(crumb.path("category").asText() + " " + crumb.path("message").asText() + crumb.path("data"));
        }
        assertTrue(crumbs.toString(), crumbs.contains("lifecycle onActivityResumed: AuthActivity"));
        assertTrue(crumbs.toString(), crumbs.contains("lifecycle onFragmentResumed: LoginFragment{\"Activity: \":\"AuthActivity\"}"));
    }

    @Test
    public void handledAndUncaughtCrashesReachTheSinkOnlyWhenOptedIn() throws Exception {
        // Sent before any opt-in; the last assertion checks that this crash never reached the
        // server, and there is no user id yet.
        CrashInfo.submitHandledCrash(new IllegalStateException("not opted in"), "off");
        assertNull(app.crashTrackingManager.getUserId());
        List<Throwable> passedOn = new ArrayList<>();
        // Set before the restart so the handler the app installs passes uncaught crashes on to
        // this one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        restartWithTrackedAccount(true);

        CrashInfo.addBreadcrumb(new GenericBreadcrumb("before the crashes", "test"));
        CrashInfo.submitHandledCrash(new IllegalStateException("from CrashInfo"), "info");
        ComponentProvider.getApplicationComponent().getCrashReporter()
                .submitHandledCrash(new IllegalStateException("from the account code"), "account");
        app.modulesManager.getHostApi().getCrashReporter()
                .submitHandledCrash(new IllegalStateException("from the file module"), "module");
        // All three entry points produce the same event: warning level, brand tag, the description
        // repeated in extra, one account, "-" as version history, the app's user id, and the
        // breadcrumb added before.
        for (String message : List.of("from CrashInfo", "from the account code", "from the file module")) {
            JsonNode event = awaitCrash(message);
            assertEquals("warning", event.path("level").asText());
            assertEquals("mailcom", event.path("tags").path("app_brand").asText());
            assertEquals(event.path("tags").path("description").asText(), event.path("extra").path("handled_crash_description").asText());
            assertEquals("1", event.path("extra").path("number_of_accounts").asText());
            assertEquals("-", event.path("extra").path("version_history").asText());
            assertEquals(app.crashTrackingManager.getUserId(), event.path("sentry.interfaces.User").path("id").asText());
            assertTrue(event.path("breadcrumbs").toString().contains("\"message\":\"before the crashes\""));
        }

        RuntimeException boom = new RuntimeException("boom");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on the current thread is reported as fatal and passed on. A TimeoutException on
        // FinalizerWatchdogDaemon is reported only as a warning and not passed on, since passedOn
        // ends up holding only boom.
        handler.uncaughtException(Thread.currentThread(), boom);
        handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new TimeoutException("finalize timed out"));

        assertEquals("fatal", awaitCrash("boom").path("level").asText());
        assertEquals("warning", awaitCrash("finalize timed out").path("level").asText());
        assertEquals(List.of(boom), passedOn);
        // The fatal crash is also recorded, so hasCrashedWithin with a 60 000 ms window is true.
        assertTrue(app.crashTrackingManager.hasCrashedWithin(60_000));
        assertNull(standIns.crashes.await(e -> "not opted in".equals(e.path("message").asText()), 0));
    }

    @Test
    public void appUpdateAddsTheVersionToTheHistoryThatCrashReportsCarry() throws Exception {
        restartWithTrackedAccount(true);

        // The package-replaced broadcast, limited to this package, adds the current version 6.3.0
        // to the history, which without an update reads "-".
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        CrashInfo.submitHandledCrash(new IllegalStateException("after the update"), "update");

        assertEquals("6.3.0", awaitCrash("after the update").path("extra").path("version_history").asText());
    }
}
