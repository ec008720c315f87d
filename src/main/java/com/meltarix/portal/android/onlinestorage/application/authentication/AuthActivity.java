/*
 * Hosts the login screen. `start` launches it with the login name as an extra, and `onCreate`
 * turns the intent's extras and action into a `LoginFragment`, which it adds only on a fresh
 * start. While the activity lives, an app-settings command runs on an IO thread. When registration
 * finishes, the credentials go back to the login fragment and the back stack is popped to show it
 * again.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.R;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.LoginFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class AuthActivity extends AppCompatActivity {

    /**
     * Subscription to the settings command started in `onCreate`; `onDestroy` disposes it so the
     * background work does not outlive the activity.
     */
    private Disposable applyCocosAppConfig;

    /**
     * Activities stacked above an existing `AuthActivity` in the task are cleared, and `NEW_TASK`
     * lets a non-activity context start it. A null `loginName` is put as a null extra and reaches
     * the fragment as null.
     */
    public static void start(@NonNull Context context, @Nullable String loginName) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LoginFragment.ACCOUNT_LOGIN_NAME_EXTRA, loginName);
        context.startActivity(intent);
    }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Started before the layout is set, but it runs asynchronously, so the screen does not
            // wait for it.
            applyConfig();

            setContentView(R.layout.host_activity_auth);

            String accountId = null;
            String loginName = null;
            boolean dontStartAppAfterLogin = false;
            boolean isOnboardingFlow = false;

            if (getIntent() != null) {
                accountId = getIntent().getStringExtra(LoginFragment.ACCOUNT_UUID_EXTRA);
                loginName = getIntent().getStringExtra(LoginFragment.ACCOUNT_LOGIN_NAME_EXTRA);
                // The literal key must match the one `LoginFragment` uses for its own arguments.
                isOnboardingFlow =  getIntent().getBooleanExtra("IS_ONBOARDING_FLOW", false);
                // Reached through a `GET_CONTENT` or `SEND` action, the flag tells the fragment
                // not to open the main app after login; any other or missing action gives false.
                dontStartAppAfterLogin = Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())
                        || Intent.ACTION_SEND.equals(getIntent().getAction());
            }
            // After a recreation the fragment manager has restored the LoginFragment already.
            if (savedInstanceState == null) {
            LoginFragment loginFragment = LoginFragment.newInstance(accountId, loginName, dontStartAppAfterLogin, isOnboardingFlow);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root, loginFragment, LoginFragment.class.getName())
                    .commit();
            }
        }

    private void applyConfig() {
        // `doCommand` runs on the IO scheduler; completion is ignored and any error is only logged
        // through Timber, so a failing settings command does not stop the login screen.
        applyCocosAppConfig = Completable.fromAction(ComponentProvider.getApplicationComponent().getApplyAppSettingsCommandProvider().getApplyAppSettingsCommand()::doCommand)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {}, Timber::e);
    }

    @Override
    protected void onDestroy() {
        if (applyCocosAppConfig != null && !applyCocosAppConfig.isDisposed()) {
            applyCocosAppConfig.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Update the intent extras in case someone else calls
        // AuthActivity.start(Context, String) again.
        setIntent(intent);
    }

    /**
     * The fragment is found by the class-name tag used when it was added in `onCreate`. Popping
     * the back stack leaves `RegistrationFragment`; the login fragment's `onResume` then finds the
     * credentials in its arguments and submits them.
     */
    public void onRegistrationFinished(String emailAddress, String password) {
        final LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
        loginFragment.setCredentials(emailAddress, password);
        getSupportFragmentManager().popBackStack();
    }

}
