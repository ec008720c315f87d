/*
 * Hands the accepted MagicLoginAccountCredentials back in the form LoginPresenter.doMagicLogin
 * takes.
 */
package com.meltarix.portal.android.onlinestorage.application.authentication.login.magiclogin;

/**
 * Implemented by the fragment that shows MagicLoginDialog; told when the user agrees to log in
 * with the offered account.
 */
public interface MagicLoginConsentListener {

    void onMagicLoginConsent(MagicLoginAccountCredentials credentials);
}
