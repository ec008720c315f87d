/*
 * Turns login screen input into a LoginCommand and its outcome into view calls. doLogin,
 * doMagicLogin and onRedirectUri build SmartCredentials and hand them to login, which starts
 * nothing while an earlier command is still subscribed. Success and failure go through runOnView,
 * which queues the view update in pendingViewActions when no view is attached; attachView replays
 * the queue in order. mfaEmailAddress links the failure that starts the MFA flow to the redirect
 * that finishes it.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.meltarix.portal.android.lib.brand.Brand;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.SimpleHostAccount;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiDataDownloader;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.helpers.LoginAliasChecker;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin.MagicLoginAccountCredentials;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin.MagicLoginAccountExtractor;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.AuthorizationCodeGrantException;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.CodeVerifierUtil;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.RedirectUriParser;
import com.meltarix.portal.android.onlinestorage.mvp.Presenter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * Drives the login screen: user name and password, the MFA redirect, magic login and
 * registration. The login itself is a LoginCommand run off the main thread. Outcomes that arrive
 * while no view is attached are kept and shown to the next view that attaches.
 */
public class LoginPresenter extends Presenter<LoginView> {

    private final Context context;
    private final HostAccountManager hostAccountManager;
    private final OAuth2LoginController oAuth2LoginController;
    private final CodeVerifierUtil codeVerifierUtil;
    private final MobsiDataDownloader mobsiDataDownloader;
    @Nullable
    private final LoginAliasChecker loginAliasChecker;
    private final RxCommandExecutor rxCommandExecutor;
    private final AccountManager androidAccountManager;

    /**
     * Filled only by runOnView and emptied only by attachView, so every outcome that arrives while
     * detached is replayed, in arrival order.
     */
    private final List<ViewAction> pendingViewActions = new ArrayList<>();

    /**
     * Read when the success action runs, which may be at a later attachView, so its value at that
     * moment counts.
     */
    private boolean dontStartAppAfterLogin;
    /**
     * Set only when an offer is shown, so a search that found nothing or hit a SecurityException
     * is tried again on the next call.
     */
    private boolean magicLoginOffered;
    /**
     * This class never disposes it, so a login keeps running when the view detaches and its
     * outcome is queued; isLoginRunning checks only whether the subscription reports itself
     * disposed.
     */
    @Nullable
    private Disposable loginDisposable;
    /**
     * The address the MFA flow was started for; used when the redirect arrives and the user name
     * field is empty.
     */
    @Nullable
    private String mfaEmailAddress;

    /**
     * codeVerifierUtil must be the one oAuth2LoginController uses, since the redirect's state is
     * checked against the verifier of the authorization URL.
     */
    @Inject
    public LoginPresenter(Context context, HostAccountManager hostAccountManager, OAuth2LoginController oAuth2LoginController,
                          CodeVerifierUtil codeVerifierUtil, MobsiDataDownloader mobsiDataDownloader,
                          @Nullable LoginAliasChecker loginAliasChecker, RxCommandExecutor rxCommandExecutor,
                          AccountManager androidAccountManager) {
        this.context = context;
        this.hostAccountManager = hostAccountManager;
        this.oAuth2LoginController = oAuth2LoginController;
        this.codeVerifierUtil = codeVerifierUtil;
        this.mobsiDataDownloader = mobsiDataDownloader;
        this.loginAliasChecker = loginAliasChecker;
        this.rxCommandExecutor = rxCommandExecutor;
        this.androidAccountManager = androidAccountManager;
    }

    @Override
    public void attachView(LoginView view) {
        super.attachView(view);
        // Copies and clears first, so the queue is not iterated while something run here adds to
        // it, which would throw ConcurrentModificationException.
        List<ViewAction> actions = new ArrayList<>(pendingViewActions);
        pendingViewActions.clear();
        for (ViewAction action : actions) {
            action.run(view);
        }
    }

    /**
     * The login name is shown if given; otherwise the name of the account with accountId, for a
     * login again after its token expired.
     */
    public void setInitialValues(@Nullable String accountId, @Nullable String loginName) {
        String userName = loginName;
        // A given loginName wins even when accountId is set; an unknown accountId leaves the field
        // untouched.
        if (userName == null && accountId != null) {
            SimpleHostAccount account = hostAccountManager.getAccount(accountId);
            if (account != null) {
                userName = account.getLoginName();
            }
        }
        // Unlike login outcomes these values are not queued: with no view attached the call has no
        // effect.
        LoginView view = getView();
        if (view != null) {
            // The button starts disabled whatever the name; loginTextChanged enables it once both
            // fields have text.
            view.setLoginButtonEnabled(false);
            if (userName != null) {
                view.setUserName(userName);
            }
        }
    }

    /**
     * True when the screen was opened to pick or share a file: it then closes after the login
     * instead of starting the app.
     */
    public void setDontStartAppAfterLogin(boolean dontStartAppAfterLogin) {
        this.dontStartAppAfterLogin = dontStartAppAfterLogin;
    }

    public void loginTextChanged(String userName, String password) {
        LoginView view = getView();
        if (view != null) {
            // The name must have more than whitespace but the password need not: "  " with "x"
            // disables the button, "bob" with " " enables it.
            view.setLoginButtonEnabled(!userName.trim().isEmpty() && !password.isEmpty());
            view.enableShowPassword(!password.isEmpty());
        }
    }

    /**
     * Back leads somewhere only when there already is an account; it is hidden while the keyboard
     * is up.
     */
    public void maybeShowBackButton(boolean keyboardHidden) {
        LoginView view = getView();
        if (view != null) {
            view.showBackButton(keyboardHidden && !hostAccountManager.getListOfAccounts().isEmpty());
        }
    }

    /**
     * Offers, once per presenter, to log in with an account of the same maker found on the
     * device.
     */
    public void maybeShowMagicLoginDialog() {
        LoginView view = getView();
        if (view == null || magicLoginOffered || isLoginRunning()) {
            return;
        }
        MagicLoginAccountCredentials credentials;
        try {
            credentials = new MagicLoginAccountExtractor(androidAccountManager).getAccountToLogin(hostAccountManager);
        } catch (SecurityException e) {
            // Reading another app's accounts or password needs permissions this app may not have.
            Timber.i(e, "No access to accounts for magic login");
            return;
        }
        if (credentials != null) {
            magicLoginOffered = true;
            view.showMagicLoginDialog(credentials);
        }
    }

    /**
     * Without a password the user name is filled in and the user types the password.
     */
    public void doMagicLogin(MagicLoginAccountCredentials credentials) {
        String password = credentials.getPassword();
        if (password == null || password.isEmpty()) {
            LoginView view = getView();
            if (view != null) {
                view.setUserName(credentials.getUsername());
            }
            return;
        }
        // Goes straight to login, so unlike doLogin the name is neither trimmed nor given a custom
        // domain, and the request is dropped if a login is running.
        login(SmartCredentials.withPassword(credentials.getUsername(), password));
    }

    public void doRegister() {
        LoginView view = getView();
        if (view != null) {
            view.launchRegisterFragment();
        }
    }

    /**
     * A name without '@' gets the custom domain, for example "anna" gives "anna@mail.com".
     */
    public String getUsernameWithDomain(String userName, String customDomain) {
        // Returns the name unchanged when it is empty, already holds an '@' anywhere, or the
        // domain is null or empty: "anna@x" with "mail.com" stays "anna@x". The name is not
        // trimmed here.
        if (userName.isEmpty() || userName.indexOf('@') >= 0 || customDomain == null || customDomain.isEmpty()) {
            return userName;
        }
        return userName + "@" + customDomain;
    }

    public void doLogin(String userName, String password, String customDomain) {
        String emailAddress = getUsernameWithDomain(userName.trim(), customDomain);
        // Returns without any view feedback, matching the disabled login button.
        if (emailAddress.isEmpty() || password.isEmpty()) {
            return;
        }
        login(SmartCredentials.withPassword(emailAddress, password));
    }

    /**
     * The browser came back from the MFA page with an authorization code (or an error).
     */
    public void onRedirectUri(Uri uri, String emailWithDomain) {
        String emailAddress = emailWithDomain;
        // If neither is set, emailWithDomain is passed on as it is, null or empty.
        if ((emailAddress == null || emailAddress.isEmpty()) && mfaEmailAddress != null) {
            emailAddress = mfaEmailAddress;
        }
        String authorizationCode;
        try {
            // The parser must use the same CodeVerifierUtil as oAuth2LoginController, as the
            // constructor requires; either exception ends the attempt with one message and keeps
            // mfaEmailAddress for a later redirect.
            authorizationCode = new RedirectUriParser(codeVerifierUtil).extractAuthorizationCode(uri);
        } catch (AuthorizationCodeGrantException | IllegalArgumentException e) {
            Timber.i(e, "MFA redirect without authorization code");
            showError(R.string.login_error_authorization_code);
            return;
        }
        login(SmartCredentials.withAuthorizationCode(emailAddress, authorizationCode));
    }

    private boolean isLoginRunning() {
        return loginDisposable != null && !loginDisposable.isDisposed();
    }

    private void login(SmartCredentials credentials) {
        // A call while a command is subscribed is dropped without telling the view, so a double
        // tap or a repeated redirect starts one command.
        if (isLoginRunning()) {
            return;
        }
        LoginView view = getView();
        if (view != null) {
            // Shown only if a view is attached now; the outcome actions dismiss it either way.
            view.showProgressDialog();
        }
        // A new command per attempt; loginAliasChecker may be null, which DaggerHostComponent
        // always passes.
        LoginCommand loginCommand = new LoginCommand(hostAccountManager, credentials, context, oAuth2LoginController,
                mobsiDataDownloader, loginAliasChecker);
        // The executor delivers the outcome on the main thread.
        loginDisposable = rxCommandExecutor.execute(loginCommand)
                .subscribe(account -> onLoginSucceeded(), throwable -> onLoginFailed(credentials, throwable));
    }

    private void onLoginSucceeded() {
        // Cleared so a later redirect cannot fall back to the address of a finished login.
        mfaEmailAddress = null;
        runOnView(view -> {
            view.dismissProgressDialog();
            if (!dontStartAppAfterLogin) {
                view.startApp();
            }
            view.closeLoginScreen();
        });
    }

    private void onLoginFailed(SmartCredentials credentials, Throwable throwable) {
        // Any other throwable becomes GENERIC_ERROR and shows the generic message.
        LoginErrorType errorType = throwable instanceof LoginException
                ? ((LoginException) throwable).getErrorType()
                : LoginErrorType.GENERIC_ERROR;
        Timber.i(throwable, "Login failed: %s", errorType);
        switch (errorType) {
            case USE_AUTHORIZATION_CODE_GRANT:
                // The brand is cached from the login that just failed, so this does not log in
                // again.
                String brand = Brand.getBrandName(oAuth2LoginController.decideWhereToLogin(credentials));
                // Kept so onRedirectUri can still supply the address if the field is empty when
                // the browser returns.
                mfaEmailAddress = credentials.getEmailAddress();
                runOnView(view -> view.startMfaFlow(brand));
                break;
            case USER_LOCKED:
                showUserLockedError(R.string.login_error_user_locked);
                break;
            case IP_BLOCKED:
                showUserLockedError(R.string.login_error_ip_blocked);
                break;
            // ACCOUNT_MISMATCH, NETWORK_ERROR, both SSL types, WRONG_CREDENTIALS and GENERIC_ERROR
            // end here, each with the text getErrorMessage picks.
            default:
                showError(getErrorMessage(errorType));
                break;
        }
    }

    @StringRes
    private static int getErrorMessage(LoginErrorType errorType) {
        switch (errorType) {
            case ACCOUNT_MISMATCH:
                return R.string.login_error_account_mismatch;
            case NETWORK_ERROR:
                return R.string.login_error_network;
            case SSL_CERTIFICATE_ERROR:
                return R.string.login_error_ssl_certificate;
            case SSL_HANDSHAKE_ERROR:
                return R.string.login_error_ssl_handshake;
            case WRONG_CREDENTIALS:
                return R.string.login_error_wrong_credentials;
            // Only GENERIC_ERROR reaches this from onLoginFailed; the other types without a case
            // are handled there before this method is called.
            default:
                return R.string.login_error_generic;
        }
    }

    /**
     * A locked user and a blocked IP share one view method and differ only by text.
     */
    private void showUserLockedError(@StringRes int messageResId) {
        runOnView(view -> {
            view.dismissProgressDialog();
            view.showUserLockedError(messageResId);
        });
    }

    private void showError(@StringRes int messageResId) {
        runOnView(view -> {
            view.dismissProgressDialog();
            view.showLoginError(messageResId);
        });
    }

    /**
     * A failure while the screen is gone is shown, with its progress dialog dismissed, as soon as
     * the next view attaches.
     */
    private void runOnView(ViewAction action) {
        LoginView view = getView();
        if (view != null) {
            action.run(view);
        } else {
            pendingViewActions.add(action);
        }
    }

    /**
     * One deferred view update, kept as an object so it can wait in pendingViewActions.
     */
    private interface ViewAction {
        void run(LoginView view);
    }
}
