/*
 * Login screen view driven by `LoginPresenter`. It reads its arguments, forwards typed text,
 * clicks, keyboard changes and lifecycle events to the presenter, and carries out the presenter's
 * callbacks: progress and error display, the magic-login dialog, MFA, registration, and starting
 * the main app. The presenter comes from `PresenterProvider`. It is attached in `onCreateView` and
 * `onResume`, detached in `onPause`, and killed only when the activity is finishing, so it
 * outlives configuration changes. It also submits a login by itself after registration and hands a
 * redirect URI from the activity's intent to the presenter.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin.MagicLoginAccountCredentials;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin.MagicLoginConsentListener;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin.MagicLoginDialog;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.MfaLoginRedirectActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.registration.RegistrationFragment;
import com.meltarix.portal.android.onlinestorage.application.developer.DeveloperDialog;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.config.BrandCapabilities;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.fragment.ForceUpdateFragment;
import com.meltarix.portal.android.onlinestorage.fragment.IndeterminateProgressDialogFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.injection.PresenterProvider;
import com.meltarix.portal.android.onlinestorage.mvp.Presenter;
import com.meltarix.portal.android.onlinestorage.mvp.PresenterId;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.utils.ui.ColoredSnackbar;

import java.util.Locale;

public class LoginFragment extends Fragment
    implements LoginView, MagicLoginConsentListener, KeyboardRelativeLayout.KeyboardChangeListener {

    /**
     * These keys name both `AuthActivity`'s intent extras and this fragment's arguments.
     */
    public static final String ACCOUNT_UUID_EXTRA = "account_id";
    public static final String ACCOUNT_LOGIN_NAME_EXTRA = "login_name";
    private static final String DONT_START_APP_AFTER_LOGIN = "DONT_START_APP_AFTER_LOGIN";
    /**
     * Present in the arguments only after `setCredentials`; removed once the login is submitted.
     */
    private static final String ACCOUNT_PASSWORD_EXTRA = "ACCOUNT_PASSWORD_EXTRA";

    private KeyboardRelativeLayout rootLayout;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private Button btnLogin;
    private View btnUp;
    private Button btnSignUp;
    private TextView txtPasswordForgotten;
    private ImageView logoImage;
    private TextInputLayout passwordTextInputLayout;
    private View labelBrand;

    private LoginPresenter loginPresenter;
    private PresenterProvider presenterProvider;
    private Tracker tracker;

    /**
     * Read from the arguments in `onCreateView`; used only to build the tracking campaign.
     */
    private boolean isOnboardingFlow;

    /**
     * Null `accountUuid` or `username` are stored as null and later read back as null. The
     * "IS_ONBOARDING_FLOW" literal must match the key `AuthActivity` reads.
     */
    public static LoginFragment newInstance(String accountUuid, String username, boolean dontStartAppAfterLogin, boolean isOnboardingFlow) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ACCOUNT_UUID_EXTRA, accountUuid);
        bundle.putString(ACCOUNT_LOGIN_NAME_EXTRA, username);
        bundle.putBoolean(DONT_START_APP_AFTER_LOGIN, dontStartAppAfterLogin);
        bundle.putBoolean("IS_ONBOARDING_FLOW", isOnboardingFlow);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenterProvider = ComponentProvider.getApplicationComponent().getPresenterProvider();
        tracker = ComponentProvider.getApplicationComponent().getTracker();
        // The provider is given this fragment, which supplies `getPresenterId` and
        // `createPresenter`; the cast means the presenter it returns must be a `LoginPresenter`.
        loginPresenter = (LoginPresenter) presenterProvider.getPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.host_fragment_login, container, false);

        findViews(rootView);

        initUi();

        Bundle arguments = getArguments();

        String accountId = null;
        String loginName = null;
        boolean dontStartAppAfterLogin = false;

        if (arguments != null) {
            accountId = arguments.getString(ACCOUNT_UUID_EXTRA);
            loginName = arguments.getString(ACCOUNT_LOGIN_NAME_EXTRA);
            dontStartAppAfterLogin = arguments.getBoolean(DONT_START_APP_AFTER_LOGIN, false);
            isOnboardingFlow =  arguments.getBoolean("IS_ONBOARDING_FLOW", false);
        }

        // Views are found and listeners set before attaching, so presenter callbacks made from
        // here on reach existing views.
        loginPresenter.attachView(this);
        loginPresenter.setInitialValues(accountId, loginName);
        loginPresenter.setDontStartAppAfterLogin(dontStartAppAfterLogin);
        return rootView;
    }

    private void findViews(View view) {
        rootLayout = view.findViewById(R.id.root);
        editTextUsername = view.findViewById(R.id.settings_login_username);
        editTextPassword = view.findViewById(R.id.settings_login_password);
        btnLogin = view.findViewById(R.id.button_next);
        txtPasswordForgotten = view.findViewById(R.id.txt_password_forgotten);
        btnSignUp = view.findViewById(R.id.sign_up);
        logoImage = view.findViewById(R.id.image_logo);
        btnUp = view.findViewById(R.id.btn_up);
        passwordTextInputLayout = view.findViewById(R.id.setting_password_container);
        labelBrand = view.findViewById(R.id.label_brand);
    }

    @Override
    public void onResume() {
        super.onResume();
        // `onPause` detaches the presenter, so it is attached again here. The magic-login,
        // back-button, redirect and registration checks follow, because all of them call the
        // presenter.
        doForceUpdate();
        loginPresenter.attachView(this);
        loginPresenter.maybeShowMagicLoginDialog();
        loginPresenter.maybeShowBackButton(true);
        rootLayout.setKeyboardStateChangedListener(this);
        CrashInfo.addBreadcrumb(new GenericBreadcrumb("LoginFragment resuming, username isEmpty: " + editTextUsername.getText().toString().isEmpty(), "ACLOUD-3110"));
        checkForRedirectUri();
        checkForAfterRegistrationFlow();
        trackLoginScreen();
    }

    private void trackLoginScreen() {
        // In the onboarding flow the tracker gets "campaign=" plus the campaign string resource;
        // otherwise it gets null.
        final String trackCampaignUrl =  isOnboardingFlow ? ( "campaign=" + getString(R.string.cloud_onboarding_campaign_flow)) : null;
        tracker.callTracker(TrackerSection.PI_LOGIN, trackCampaignUrl);
    }

    /**
     * Runs on every resume but acts only when both username and password are in the arguments,
     * which is after `setCredentials`; the username stays after the password is removed.
     */
    private void checkForAfterRegistrationFlow() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String username = bundle.getString(ACCOUNT_LOGIN_NAME_EXTRA);
            String password = bundle.getString(ACCOUNT_PASSWORD_EXTRA);
            if (username != null && password != null) {
                // Submitted once; the password is not kept in the arguments and saved state.
                bundle.remove(ACCOUNT_PASSWORD_EXTRA);
                CrashInfo.addBreadcrumb(new GenericBreadcrumb("LoginFragment after registration, username isEmpty: " + username.isEmpty(), "ACLOUD-3110"));

                editTextUsername.setText(username);
                editTextPassword.setText(password);
                onLoginClicked();
            }
        }
    }

    /**
     * The URI is passed with the trimmed username joined to the custom domain, then cleared from
     * the intent so a later resume does not handle it again.
     */
    private void checkForRedirectUri() {
        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            loginPresenter.onRedirectUri(data, loginPresenter.getUsernameWithDomain(editTextUsername.getText().toString().trim(), getString(R.string.cloud_custom_domain)));
            intent.setData(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CrashInfo.addBreadcrumb(new GenericBreadcrumb("LoginFragment pausing, username isEmpty: " + editTextUsername.getText().toString().isEmpty(), "ACLOUD-3110"));
        loginPresenter.detachView();
        // The presenter is killed only when the hosting activity is finishing; on a configuration
        // change it stays with the provider and is attached again.
        if (getActivity() != null && getActivity().isFinishing()) {
            presenterProvider.killPresenter(this);
        }
    }

    private void doForceUpdate() {
        ForceUpdateFragment.doUpdate(getChildFragmentManager(), true);
    }

    private void initUi() {
        btnLogin.setOnClickListener(view -> onLoginClicked());
        editTextUsername.addTextChangedListener(loginTextWatcher);
        editTextPassword.addTextChangedListener(loginTextWatcher);

        // The forgot-password URL and label are wrapped in an HTML anchor, and
        // `LinkMovementMethod` makes the link tappable.
        txtPasswordForgotten.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", getForgotPasswordUrl(), getString(R.string.cloud_login_password_forgotten_label))));
        txtPasswordForgotten.setMovementMethod(LinkMovementMethod.getInstance());

        btnLogin.setText(getString(R.string.cloud_txt_login));

        // The IME Done action on the password field submits like the button and consumes the
        // event; other actions return false and get default handling.
        editTextPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    onLoginClicked();
                    return true;
                }
                return false;
        });

        btnUp.setOnClickListener(view -> onUpPressed());

        btnSignUp.setOnClickListener(view -> loginPresenter.doRegister());

        logoImage.setOnLongClickListener(this::onDeveloperDialogRequested);
    }

    private boolean onDeveloperDialogRequested(View view) {
        showDeveloperDialog();
        return true;
    }

    private void onUpPressed() {
        requireActivity().setResult(Activity.RESULT_CANCELED);
        // `RESULT_CANCELED` is set before going back, so a caller waiting for a result sees a
        // cancel if the activity finishes.
        requireActivity().onBackPressed();
    }

    private String getForgotPasswordUrl() {
        String forgotPasswordUrl = getString(R.string.cloud_os_login_password_forgotten_url);
        // For example, a locale with language "en" and country "US" appends "?lang=en_US"; with no
        // country it appends "?lang=en_".
        if (BrandCapabilities.supportsLocalizedPasswordForgottenUrl()) {
            Locale locale = getResources().getConfiguration().locale;
            forgotPasswordUrl += "?lang=" + locale.getLanguage() + "_" + locale.getCountry();
        }
        return forgotPasswordUrl;
    }

    /**
     * Any earlier `DeveloperDialog` is removed in the same transaction, so only one is shown; the
     * back-stack entry lets back reverse the transaction.
     */
    private void showDeveloperDialog() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment previous = getChildFragmentManager().findFragmentByTag(DeveloperDialog.class.getSimpleName());
        if (previous != null) {
            fragmentTransaction.remove(previous);
        }
        fragmentTransaction.addToBackStack(null);

        // Create and show the dialog.
        DeveloperDialog newFragment = DeveloperDialog.newInstance();
        newFragment.show(fragmentTransaction, DeveloperDialog.class.getSimpleName());
    }

    private void onLoginClicked() {
        // Raw field text is passed untrimmed with the custom-domain string; the redirect and MFA
        // paths trim the username before joining it.
        loginPresenter.doLogin(editTextUsername.getText().toString(), editTextPassword.getText().toString(), getString(R.string.cloud_custom_domain));
    }

    /**
     * After each edit in either field, the presenter gets both current texts.
     */
    private final TextWatcher loginTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            //we are not interested in this callback
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            //we are not interested in this callback
        }

        @Override
        public void afterTextChanged(Editable editable) {
            loginPresenter.loginTextChanged(editTextUsername.getText().toString(), editTextPassword.getText().toString());
        }
    };

    @Override
    public void setUserName(String text) {
        editTextUsername.setText(text);
    }

    @Override
    public void setPassword(String text) {
        editTextPassword.setText(text);
    }

    @Override
    public void startApp() {
        Intent intent = new Intent(getContext(), NewSmartDriveActivity.class);
        // An existing `NewSmartDriveActivity` in the task is reused, and activities above it are
        // cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void dismissProgressDialog() {
        // `dismissAllowingStateLoss` avoids the exception a plain dismiss throws after state is
        // saved; with no dialog showing, nothing happens.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(IndeterminateProgressDialogFragment.class.getSimpleName());
        if (fragment != null) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public void closeLoginScreen() {
        // `RESULT_OK` tells a caller waiting for a result that login succeeded.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void setLoginButtonEnabled(boolean canLogin) {
        btnLogin.setEnabled(canLogin);
    }

    @Override
    public void showProgressDialog() {
        // Shown under its class-name tag, which `dismissProgressDialog` uses to find it again.
        IndeterminateProgressDialogFragment.Companion.newInstance(
            getString(R.string.cloud_settings_verify_login_title),
            getString(R.string.cloud_settings_verify_login_message)
        ).show(getChildFragmentManager(), IndeterminateProgressDialogFragment.class.getSimpleName());
    }

    @Override
    public void showUserLockedError(int messageResId) {
        // An indefinite snackbar stays until dismissed; its action opens the abuse redirect link
        // through the custom-tabs launcher.
        ColoredSnackbar.make(btnLogin, messageResId, Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.cloud_drawer_open), v -> launchAbuseLink())
                .show();
    }

    private void launchAbuseLink() {
        ComponentProvider.getApplicationComponent().getCustomTabsLauncher()
                .launch(getString(R.string.mobile_abuse_redirect_link), requireActivity());
    }

    @Override
    public void showLoginError(int messageResId) {
        ColoredSnackbar.make(btnLogin, messageResId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void startMfaFlow(String brand) {
        // The progress dialog is closed before leaving. The email is built as in
        // `checkForRedirectUri` and passed with the brand.
        dismissProgressDialog();
        String mailAddress = loginPresenter.getUsernameWithDomain(editTextUsername.getText().toString().trim(), getString(R.string.cloud_custom_domain));
        Intent intent = new Intent(getContext(), MfaLoginRedirectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("email", mailAddress);
        intent.putExtra("brand", brand);
        startActivity(intent);
    }

    @Override
    public void enableShowPassword(boolean isEnabled) {
        passwordTextInputLayout.setPasswordVisibilityToggleEnabled(isEnabled);
    }

    @Override
    public void onMagicLoginConsent(MagicLoginAccountCredentials credentials) {
        loginPresenter.doMagicLogin(credentials);
    }

    @Override
    public void showMagicLoginDialog(MagicLoginAccountCredentials credentials) {
        // Skipped while a dialog with this tag exists, since `onResume` may ask for the dialog on
        // every resume.
        Fragment previous = getChildFragmentManager().findFragmentByTag(MagicLoginDialog.class.getSimpleName());
        if (previous == null) {
            MagicLoginDialog.newInstance(credentials).show(getChildFragmentManager(), MagicLoginDialog.class.getSimpleName());
        }
    }

    @Override
    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void launchRegisterFragment() {
        // `replace` destroys this fragment's view. Popping the back stack later rebuilds it
        // through `onCreateView` and `onResume`, where `checkForAfterRegistrationFlow` picks up
        // the credentials.
        RegistrationFragment registrationFragment = RegistrationFragment.newInstance();
        getParentFragmentManager().beginTransaction()
            .replace(R.id.root, registrationFragment)
            .addToBackStack(RegistrationFragment.class.getSimpleName())
            .commit();
    }

    @Override
    public void showBackButton(boolean isShown) {
        btnUp.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public PresenterId getPresenterId() {
        // The id is derived from the `LoginView` interface, not from this class.
        return PresenterId.fromClass(LoginView.class);
    }

    @NonNull
    @Override
    public Presenter<?> createPresenter() {
        return HostComponentProvider.getHostComponent().getLoginPresenter();
    }

    /**
     * Adds the credentials to the arguments; the start flag and the onboarding flag stay.
     */
    public void setCredentials(String emailAddress, String password) {
        // Starts from a copy of the current arguments; `requireArguments` throws if none were set,
        // which `newInstance` prevents.
        Bundle arguments = new Bundle(requireArguments());
        arguments.putString(ACCOUNT_LOGIN_NAME_EXTRA, emailAddress);
        arguments.putString(ACCOUNT_PASSWORD_EXTRA, password);
        setArguments(arguments);
    }

    @Override
    public void onKeyboardShown() {
        // While the keyboard is up, the brand label and sign-up button are hidden, and false asks
        // the presenter to hide the back button.
        showWelcomeText(false);
        showSignUpButton(false);
        loginPresenter.maybeShowBackButton(false);
    }

    @Override
    public void onKeyboardHidden() {
        // With the keyboard gone, both views return, and the presenter decides again whether the
        // back button shows.
        showWelcomeText(true);
        showSignUpButton(true);
        loginPresenter.maybeShowBackButton(true);
    }

    private void showWelcomeText(boolean isVisible) {
        labelBrand.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showSignUpButton(boolean isVisible) {
        btnSignUp.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
