/*
 * Lists what LoginPresenter asks of the screen: filling fields, enabling controls, showing
 * progress and errors, and leaving for the app, the MFA page or registration. The error methods
 * take string resource ids chosen from LoginErrorType.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login;

import android.content.Intent;

import androidx.annotation.StringRes;

import com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin.MagicLoginAccountCredentials;
import com.meltarix.portal.android.onlinestorage.mvp.MvpView;

/**
 * The login screen as LoginPresenter drives it.
 */
public interface LoginView extends MvpView {

    void setUserName(String text);

    void setPassword(String text);

    void startApp();

    void dismissProgressDialog();

    void closeLoginScreen();

    void setLoginButtonEnabled(boolean canLogin);

    void showProgressDialog();

    void showUserLockedError(@StringRes int messageResId);

    void showLoginError(@StringRes int messageResId);

    /**
     * brand is the name Brand.getBrandName gives for the login target OAuth2LoginController chose.
     */
    void startMfaFlow(String brand);

    void enableShowPassword(boolean isEnabled);

    void showMagicLoginDialog(MagicLoginAccountCredentials credentials);

    void launchActivity(Intent intent);

    void launchRegisterFragment();

    void showBackButton(boolean isShown);
}
