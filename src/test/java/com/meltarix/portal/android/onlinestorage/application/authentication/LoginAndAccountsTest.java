/*
 * Drives the app's login screen and account handling end to end under Robolectric, against local
 * HTTP servers that StandIns starts before each test and closes after it. Each test builds an
 * AuthActivity with screen(), fills and clicks the form with submit(), then uses await() to run
 * the main looper until the background login ends: the screen finishes, a browser intent starts or
 * a snackbar appears. Results are read from the host account list, from the Android AccountManager
 * (including the encrypted refresh token kept as user data) and from the activities the app
 * started next. Other tests reach the same accounts through the authenticator service's binder,
 * the module account events, a LOGIN_ACCOUNTS_CHANGED broadcast and the MobSi worker.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication;

import static android.accounts.AccountManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.meltarix.portal.android.lib.authenticator.EncryptHelper;
import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.rest.HeaderProvider;
import com.meltarix.portal.android.onlinestorage.BuildConfig;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.account.events.AccountRemovedEvent;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.LoginFragment;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.SmartCredentials;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.helpers.BrandHelper;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.MfaLoginRedirectActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.registration.RegistrationWebInterface;
import com.meltarix.portal.android.onlinestorage.application.authenticator.AuthenticationService;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.workers.MobsiDataDownloaderWorker;
import com.meltarix.portal.android.onlinestorage.fragment.ForceUpdateFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.SignInServer;
import stubs.StandIns;

/**
 * The login screen as the app starts it, and the accounts after a login; against the sign-in
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndAccountsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager osAccounts = AccountManager.get(app);
    /**
     * Passed as KEY_CALLER_UID to the authenticator; uid + 1 is used to ask as a different app.
     */
    private final int uid = Process.myUid();
    private StandIns standIns;
    /**
     * Incremented by onEvent only while this test object is registered on the default EventBus,
     * which happens in the logout test alone.
     */
    private int removedEvents;

    /**
     * Fresh servers for every test, so issued tokens and recorded requests never carry over from
     * one test to the next.
     */
    @Before
    public void startStandIns() throws Exception { standIns = StandIns.start(); }

    @After
    public void stopStandIns() { standIns.close(); }

    /** Waits longer than the app's 10 s connect and read timeouts, which a login on a failing network may use up. */
    void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 30 s. Each round idles the main looper so callbacks posted
        // by the login's background work can run, and the assertion fails with "timed out" once
        // the deadline passes while the condition is still false.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    ActivityController<AuthActivity> screen(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the form is laid out and
        // clickable when the controller is returned.
        return Robolectric.buildActivity(AuthActivity.class, intent).setup();
    }

    ActivityController<AuthActivity> screen(String action) {
        // A null action gives the ordinary launch, and ACTION_GET_CONTENT opens the screen for
        // picking a file; the tests show that only the ordinary launch goes on to the main screen.
        return screen(new Intent(action, null, app, AuthActivity.class));
    }

    AuthActivity submit(AuthActivity screen, String user, String password) {
        ((TextView) screen.findViewById(R.id.settings_login_username)).setText(user);
        ((TextView) screen.findViewById(R.id.settings_login_password)).setText(password);
        // Both fields are set before the click, so the button's enabled state already reflects the
        // full input; with an empty password the click does nothing.
        screen.findViewById(R.id.button_next).performClick();
        return screen;
    }

    /** Logs in on a new login screen and waits until it closes. */
    SimpleHostAccount login(String user, String password) throws InterruptedException {
        // The cast picks the String overload, because a bare null would match both screen()
        // overloads.
        AuthActivity screen = submit(screen((String) null).get(), user, password);
        await(screen::isFinishing);
        // Drops the main-screen intent this login started, so later nextStarted() calls see only
        // what the test itself triggers.
        shadowOf(app).clearNextStartedActivities();
        // The new account is taken as the last entry, which relies on the host list keeping the
        // order in which accounts were added.
        return accounts().get(accounts().size() - 1);
    }

    List<SimpleHostAccount> accounts() {
        return HostComponentProvider.getHostComponent().getHostAccountManager().getListOfAccounts();
    }

    Intent nextStarted() {
        // Each call consumes the intent it returns, so repeated calls walk the started activities
        // in order and give null when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    private String text(int id) {
        return app.getString(id);
    }

    private int osAccountCount() {
        return osAccounts.getAccountsByType(text(R.string.account_type)).length;
    }

    private String refreshToken(Account account) throws Exception {
        String stored = osAccounts.getUserData(account, "refresh_token");
        // User data holds the token encrypted; decrypting it lets tests compare it with what the
        // sign-in server issued. A missing token gives null without decrypting.
        return stored == null ? null : EncryptHelper.getInstance(app).decryptBase64Unsafe(stored);
    }

    private FragmentManager children(AuthActivity screen) {
        // The magic-login dialog and the force-update fragment are children of LoginFragment,
        // which is tagged with its class name.
        return screen.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()).getChildFragmentManager();
    }

    private String snackbar(Activity screen) {
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null while no snackbar is shown, which makes it usable as an await() condition.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void passwordLoginStoresTheAccountAndOpensTheApp() throws Exception {
        AuthActivity screen = screen((String) null).get();
        submit(screen, "anna@mail.com", "");
        // With an empty password the next button stays disabled.
        assertFalse(screen.findViewById(R.id.button_next).isEnabled());
        submit(screen, "anna@mail.com", "anna-pw");
        await(screen::isFinishing);

        assertEquals("anna@mail.com", accounts().get(0).getLoginName());
        assertEquals(Brand.MAILCOM.getId(), accounts().get(0).getBrand()); // This flavour takes mail.com accounts only.
        Account os = osAccounts.getAccountsByType(text(R.string.account_type))[0];
        assertEquals("anna@mail.com", os.name);
        // The raw user data must not contain the plain token, which shows it is stored encrypted.
        assertFalse(osAccounts.getUserData(os, "refresh_token").contains(refreshToken(os)));
        // The sign-in server maps the decrypted token back to its owner, proving the stored value
        // is a token it really issued for this user.
        assertEquals("anna@mail.com", standIns.signIn.refreshTokenOwner(refreshToken(os)));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // An ordinary launch goes on to the main screen after login.
        assertEquals(NewSmartDriveActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Opened to pick a file: the keyboard's done logs in and the screen only closes.
        screen = submit(screen(Intent.ACTION_GET_CONTENT).get(), "ben@mail.com", "");
        ((TextView) screen.findViewById(R.id.settings_login_password)).append("ben-pw");
        ((TextView) screen.findViewById(R.id.settings_login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(screen::isFinishing);
        assertEquals(2, accounts().size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Opened to pick a file, the screen reports RESULT_OK to its caller and starts nothing.
        assertNull(nextStarted());
    }

    private AuthActivity refusedLogin(String user, String password, int message) throws InterruptedException {
        AuthActivity screen = submit(screen((String) null).get(), user, password);
        // A refused login keeps the screen open, so the wait is for the snackbar rather than for
        // finishing.
        await(() -> snackbar(screen) != null);
        assertEquals(text(message), snackbar(screen));
        return screen;
    }

    @Test
    public void refusedLoginsShowTheirMessageAndAddNoAccount() throws Exception {
        // An account that is already logged in, whose token must survive the refused attempts that
        // follow.
        Account anna = login("anna@mail.com", "anna-pw").getAndroidAccount();
        String stored = refreshToken(anna);

        refusedLogin("anna@mail.com", "wrong", R.string.login_error_wrong_credentials);
        refusedLogin("locked@mail.com", "locked-pw", R.string.login_error_user_locked)
                .findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The locked-user snackbar's action opens the configured redirect link as the data of the
        // started intent.
        assertEquals(text(R.string.mobile_abuse_redirect_link), nextStarted().getDataString());
        refusedLogin("blocked@mail.com", "blocked-pw", R.string.login_error_ip_blocked);
        // With the sign-in server closed, the next login fails at the connection and must show the
        // network message.
        standIns.signIn.close();
        refusedLogin("ben@mail.com", "ben-pw", R.string.login_error_network);

        assertEquals(1, accounts().size());
        assertEquals(1, osAccountCount());
        // None of the refused attempts replaced or cleared the stored refresh token.
        assertEquals(stored, refreshToken(anna));
    }

    @Test
    public void brandHelperDecidesFromTheAddressProbingGmxCom() {
        // The same OAuth2 login controller the login screen uses, so a brand decision here matches
        // what a real login would do.
        var login = HostComponentProvider.getHostComponent().getOAuth2LoginController();
        assertEquals(Brand.WEBDE.getId(), BrandHelper.findBrandType(login, SmartCredentials.withPassword("x@web.de", "pw")));
        assertEquals(Brand.GMXNET.getId(), BrandHelper.findBrandType(login, SmartCredentials.withPassword("carl@gmx.com", "carl-pw")));
        // Counts every request the sign-in server received during both lookups, so an extra or
        // missing probe fails the test.
        assertEquals(2, standIns.signIn.requests.size());
    }

    /** Brings the browser's redirect back as Android would: the alias, then the paused login screen. */
    private void redirect(ActivityController<AuthActivity> screen, Uri uri) {
        // The redirect activity gets the browser's VIEW intent and starts the login screen again
        // with it; that intent is then given to the paused screen through onNewIntent before it
        // resumes.
        Robolectric.buildActivity(MfaLoginRedirectActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        screen.pause().newIntent(nextStarted()).resume();
    }

    private int alias() {
        // Reads the enabled state of the manifest alias that receives the redirect: 1 is
        // COMPONENT_ENABLED_STATE_ENABLED and 2 is COMPONENT_ENABLED_STATE_DISABLED.
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(BuildConfig.APPLICATION_ID, BuildConfig.APPLICATION_ID + ".MfaRedirectReceiverActivity"));
    }

    @Test
    public void mfaLoginGoesThroughTheBrowserWithPkce() throws Exception {
        var screen = screen((String) null);
        submit(screen.get(), "mfa@mail.com", "mfa-pw");
        // For this account the login starts an activity instead of finishing.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Running the started intent through the redirect activity opens the authorize URL, and
        // the alias is enabled while the flow is pending.
        Robolectric.buildActivity(MfaLoginRedirectActivity.class, nextStarted()).setup();
        assertEquals(1, alias());
        Uri authorize = nextStarted().getData();
        // The state is not the PKCE verifier, which must not travel through the browser.
        assertNotEquals(authorize.getQueryParameter("code_challenge"), Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(authorize.getQueryParameter("state").getBytes()), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));

        // The browser signs in at the stand-in's page, which redirects to the app.
        HttpURLConnection page = (HttpURLConnection) new URL(authorize.toString()).openConnection();
        // Not following redirects keeps the Location header, which carries the app's redirect URI
        // with the code and state.
        page.setInstanceFollowRedirects(false);
        Uri back = Uri.parse(page.getHeaderField("Location"));
        // The real code with a forged state: the app must refuse it with the authorization-code
        // message, disable the alias and add no account.
        redirect(screen, back.buildUpon().clearQuery().appendQueryParameter("code", back.getQueryParameter("code"))
                .appendQueryParameter("state", "forged").build());
        await(() -> snackbar(screen.get()) != null);
        assertEquals(text(R.string.login_error_authorization_code), snackbar(screen.get()));
        assertEquals(2, alias());
        assertTrue(accounts().isEmpty());

        // The genuine redirect still completes afterwards, so the refused forged one did not use
        // up the pending login.
        redirect(screen, back);
        await(screen.get()::isFinishing);
        assertEquals("mfa@mail.com", accounts().get(0).getLoginName());
    }

    private TextView magicDialog(AuthActivity screen, int view) {
        // The dialog is looked up by its tag among LoginFragment's children, and its views are
        // found inside the dialog window.
        return ((DialogFragment) children(screen).findFragmentByTag("MagicLoginDialog")).getDialog().findViewById(view);
    }

    @Test
    public void magicLoginOffersTheOtherAppsAccount() throws Exception {
        // An account of another app's type, stored in the system AccountManager with its password,
        // which the login screen offers on start.
        osAccounts.addAccountExplicitly(new Account("ben@mail.com", "de.einsundeins.Account"), "ben-pw", null);
        var first = screen((String) null);
        assertEquals("ben@mail.com", magicDialog(first.get(), R.id.text_account_name).getText().toString());
        // The negative button dismisses the dialog, and idling lets the fragment transaction
        // finish before the check.
        magicDialog(first.get(), R.id.button_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(children(first.get()).findFragmentByTag("MagicLoginDialog"));
        // The first screen is fully destroyed so the second, freshly created screen offers the
        // dialog again on its own.
        first.get().finish();
        first.pause().stop().destroy();

        AuthActivity screen = screen((String) null).get();
        // Accepting logs in with the other app's account and closes the screen.
        magicDialog(screen, R.id.button_positive).performClick();
        await(screen::isFinishing);
        assertEquals("ben@mail.com", accounts().get(0).getLoginName());
    }

    @Test
    public void appSettingsGiveTheRegistrationPageWhoseCloseLogsIn() throws Exception {
        AuthActivity screen = screen(Intent.ACTION_GET_CONTENT).get();
        // The registration URL comes from configuration loaded in the background, so the test
        // waits for it before pressing sign-up.
        await(() -> ComponentProvider.getApplicationComponent().getRegistrationConfig().getRegistrationUrl() != null);

        screen.findViewById(R.id.sign_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = screen.findViewById(R.id.registration_webview);
        // The page is loaded from the configured address with from=app-settings added.
        assertEquals("http://127.0.0.1/registration?from=app-settings", shadowOf(web).getLastLoadedUrl());
        // The page request carries the same X-UI-APP header that HeaderProvider builds for REST
        // calls.
        assertEquals(new HeaderProvider(screen).getXuiAppHeader(), shadowOf(web).getLastAdditionalHttpHeaders().get("X-UI-APP"));

        ((RegistrationWebInterface) shadowOf(web).getJavascriptInterface("MaM_Mail_App")).registrationFinished("ben@mail.com", "ben-pw");
        // The JavaScript bridge call only hands over the credentials; the login starts when the
        // page navigates to the close action URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://mobileapp.action.invalid/?mobileAction=mobile:registration:close", null);
        await(screen::isFinishing);
        assertEquals("ben@mail.com", accounts().get(0).getLoginName());
        assertNull(nextStarted()); // still opened to pick a file
    }

    @Test
    public void forgotPasswordLinkAndForceUpdateOnResume() throws Exception {
        var screen = screen((String) null);
        TextView forgot = screen.get().findViewById(R.id.txt_password_forgotten);
        URLSpan link = ((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class)[0];
        // The link gets the locale appended as a lang parameter; under Robolectric's default
        // locale that is en_US.
        assertEquals(text(R.string.cloud_os_login_password_forgotten_url) + "?lang=en_US", link.getURL());

        // Waits until a minimum version code from the server has been stored, so the resume check
        // has a value to compare.
        await(() -> screen.get().getSharedPreferences("forceUpdatePrefs", Context.MODE_PRIVATE).contains("minimumVersionCode"));
        screen.pause().resume();
        // The stored minimum is not above this build's version code, so resuming shows no update
        // fragment.
        assertNull(children(screen.get()).findFragmentByTag("ForceUpdateFragment"));
        // One above the build's version code makes the next resume add the force-update fragment.
        ForceUpdateFragment.setMinimumVersionCode(screen.get(), BuildConfig.VERSION_CODE + 1);
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(children(screen.get()).findFragmentByTag("ForceUpdateFragment") instanceof ForceUpdateFragment);
    }

    @Test
    public void registrationCredentialsAreSentOnceAndARecreatedScreenKeepsOneLoginForm() throws Exception {
        var screen = screen((String) null);
        // Registration hands over credentials with a wrong password; the login they start on
        // resume is refused and shows a snackbar.
        screen.get().onRegistrationFinished("ben@mail.com", "wrong");
        screen.pause().resume();
        await(() -> snackbar(screen.get()) != null);
        TextView password = screen.get().findViewById(R.id.settings_login_password);
        password.setText("");
        // A second resume must not fill the cleared field or log in again: the registration
        // credentials are used only once.
        screen.pause().resume();
        assertEquals("", password.getText().toString());

        // recreate() restores fragments from saved state; the activity must not add a second
        // LoginFragment on top of the restored one.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof LoginFragment).count());
    }

    /** Asks the app's authenticator service as the system's account manager does. */
    private Bundle authenticator(Account account, int callerUid) throws Exception {
        // The service checks this permission on each call, as it would for the system account
        // manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // onBind with the authenticator action returns AbstractAccountAuthenticator's binder, and
        // Stub.asInterface lets the test call it as the system would.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticationService.class)
                .create().get().onBind(new Intent(ACTION_AUTHENTICATOR_INTENT)));
        Bundle result = new Bundle();
        // Collects both outcomes in one bundle; onError keeps only the code. The bundle is read
        // right after the call, so this relies on the authenticator answering before the call
        // returns.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { result.putAll(value); }
            public void onRequestContinued() { }
            public void onError(int code, String message) { result.putInt(KEY_ERROR_CODE, code); }
        };
        Bundle options = new Bundle();
        // The authenticator compares this uid with the app's own, so passing another uid checks
        // the refusal path.
        options.putInt(KEY_CALLER_UID, callerUid);
        if (account == null) {
            // No account means an add-account request; otherwise a token of type "mobsi" is
            // requested.
            authenticator.addAccount(response, text(R.string.account_type), null, null, options);
        } else {
            authenticator.getAuthToken(response, account, "mobsi", options);
        }
        return result;
    }

    private int error(Account account, int callerUid) throws Exception {
        // getInt gives 0 when no error was reported.
        return authenticator(account, callerUid).getInt(KEY_ERROR_CODE);
    }

    @Test
    public void authenticatorExchangesTheStoredRefreshToken() throws Exception {
        Account account = login("anna@mail.com", "anna-pw").getAndroidAccount();
        String before = refreshToken(account);

        Bundle token = authenticator(account, uid);
        assertEquals("anna@mail.com", token.getString(KEY_ACCOUNT_NAME));
        assertFalse(token.getString(KEY_AUTHTOKEN).isEmpty());
        // The expiry is an absolute time in milliseconds and must lie in the future.
        assertTrue(token.getLong(AbstractAccountAuthenticator.KEY_CUSTOM_TOKEN_EXPIRY) > System.currentTimeMillis());
        String after = refreshToken(account);
        // Each exchange rotates the refresh token: the server revokes the old one and the new one
        // is stored in its place.
        assertNotEquals(before, after);
        assertNull(standIns.signIn.refreshTokenOwner(before));
        assertEquals("anna@mail.com", standIns.signIn.refreshTokenOwner(after));

        // A caller with a different uid is refused as an unsupported operation.
        assertEquals(ERROR_CODE_UNSUPPORTED_OPERATION, error(account, uid + 1));
        Account stray = new Account("stray@mail.com", account.type);
        osAccounts.addAccountExplicitly(stray, "", null);
        // An account of the app's type with no stored token is refused with bad arguments and
        // removed, leaving only the real account.
        assertEquals(ERROR_CODE_BAD_ARGUMENTS, error(stray, uid));
        assertEquals(1, osAccountCount());
        // Adding an account answers with an intent for the login screen instead of a result.
        assertEquals(AuthActivity.class.getName(), ((Intent) authenticator(null, uid)
                .getParcelable(KEY_INTENT)).getComponent().getClassName());

        // The port is kept so a new server can later listen at the address the app already uses.
        int port = Uri.parse(standIns.signIn.url()).getPort();
        standIns.signIn.close();
        // With the server down the exchange fails at the network and the stored token stays
        // unchanged.
        assertEquals(ERROR_CODE_NETWORK_ERROR, error(account, uid));
        assertEquals(after, refreshToken(account));

        // A stored token that can't be decrypted is dropped; the fallback is refused.
        try (SignInServer signIn = new SignInServer(port)) {
            // A value that cannot be decrypted: the authenticator removes it and still asks the
            // server, which leads to a network error result.
            osAccounts.setUserData(account, "refresh_token", "undecryptable");
            assertEquals(ERROR_CODE_NETWORK_ERROR, error(account, uid));
            assertNull(osAccounts.getUserData(account, "refresh_token"));
            // The first recorded request shows the fallback value was sent in place of a token.
            assertTrue(signIn.requests.get(0).bodyText().contains("refresh_token=INVALID_TOKEN_FALLBACK"));
        }
    }

    /**
     * Counts removal events posted on the default EventBus while this test object is registered.
     */
    @Subscribe
    public void onEvent(AccountRemovedEvent event) { removedEvents++; }

    @Test
    public void logoutRevokesAndRemovesTheAccountAndCleansUpAfterTheLast() throws Exception {
        SimpleHostAccount anna = login("anna@mail.com", "anna-pw");
        SimpleHostAccount ben = login("ben@mail.com", "ben-pw");
        String annaToken = refreshToken(anna.getAndroidAccount());
        // Seeds per-account MobSi data, a PIN and a default preference: the MobSi keys go with
        // their account, the PIN and settings only with the last one.
        SharedPreferences mobsi = app.getSharedPreferences("AndroidMail.MobSi", Context.MODE_PRIVATE);
        mobsi.edit().putString(anna.getUuid() + "firstName", "Anna").commit();
        new PinlockStore(app).setPin("1234");
        var settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putBoolean("setting", true).commit();
        EventBus.getDefault().register(this);
        var moduleEvents = ComponentProvider.getApplicationComponent().getHostApi().getModuleAccountEvents();

        // Deleting one of two accounts revokes its token, removes it from both lists, empties its
        // own preferences, removes its MobSi keys and posts one event, but keeps the PIN and opens
        // no login screen.
        moduleEvents.deleteAccount(anna.getUuid());
        assertNull(standIns.signIn.refreshTokenOwner(annaToken));
        assertEquals(Collections.singletonList(ben), accounts());
        assertEquals(1, osAccountCount());
        assertTrue(app.getSharedPreferences(anna.getUuid() + "_PREFERENCES", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(mobsi.contains(anna.getUuid() + "firstName"));
        assertEquals(1, removedEvents);
        assertNull(nextStarted());
        assertTrue(new PinlockStore(app).isPinSet());

        // Deleting the last account also opens an empty login screen and clears the PIN and
        // default settings in the background, hence the await.
        moduleEvents.deleteAccount(ben.getUuid());
        EventBus.getDefault().unregister(this);
        assertTrue(accounts().isEmpty());
        assertEquals(0, osAccountCount());
        Intent login = nextStarted();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        assertNull(login.getStringExtra("login_name"));
        // Polls until both the PIN and the default settings are gone.
        await(() -> !new PinlockStore(app).isPinSet() && settings.getAll().isEmpty());
    }

    @Test
    public void expiredTokenOpensTheLoginScreenForThatAccount() throws Exception {
        SimpleHostAccount anna = login("anna@mail.com", "anna-pw");
        ComponentProvider.getApplicationComponent().getHostApi().getModuleAccountEvents()
                .onTokenExpired(Robolectric.setupActivity(Activity.class), anna, 0);
        AuthActivity screen = screen(nextStarted()).get();
        assertEquals("anna@mail.com", ((TextView) screen.findViewById(R.id.settings_login_username)).getText().toString());
    }

    @Test
    public void accountsChangedRemovesAccountsWhoseAndroidAccountIsGone() throws Exception {
        SimpleHostAccount anna = login("anna@mail.com", "anna-pw");
        SimpleHostAccount ben = login("ben@mail.com", "ben-pw");
        // Removing the system account behind a host account and broadcasting the change makes the
        // app drop that host account; idling delivers the broadcast.
        osAccounts.removeAccountExplicitly(anna.getAndroidAccount());
        app.sendBroadcast(new Intent(LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(ben), accounts());
    }

    private void runMobsiWorker() {
        // Runnable::run as executor keeps any scheduled work on the test thread, and doWork() is
        // called directly without WorkManager.
        new MobsiDataDownloaderWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null, null)).doWork();
    }

    @Test
    public void mobsiWorkerStoresEachAccountsUserData() throws Exception {
        SimpleHostAccount anna = login("anna@mail.com", "anna-pw");
        SimpleHostAccount ben = login("ben@mail.com", "ben-pw");
        for (SimpleHostAccount account : new SimpleHostAccount[]{anna, ben}) {
            // The system's account manager keeps the token that the app's authenticator gave.
            Account android = account.getAndroidAccount();
            // Each account gets its own token, so the server can answer each one with that
            // account's data.
            osAccounts.setAuthToken(android, "mobsi", authenticator(android, uid).getString(KEY_AUTHTOKEN));
        }
        runMobsiWorker();
        // These values come from the user data the sign-in server holds for each account.
        assertEquals("hashed-anna", anna.getHashedAccountId());
        assertEquals(0, anna.getOptOutFlag());
        assertEquals("Anna Weber", anna.getFirstName() + " " + anna.getLastName());
        assertEquals(1, ben.getOptOutFlag()); // stored although Ben's contact has no gender

        standIns.signIn.close();
        // A failing second run keeps the values stored by the first instead of clearing them.
        runMobsiWorker();
        assertEquals("hashed-anna", anna.getHashedAccountId());
        assertEquals("Weber", anna.getLastName());
    }
}
