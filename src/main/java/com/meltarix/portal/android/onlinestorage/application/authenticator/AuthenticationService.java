/*
 * Bound service that exposes the account authenticator. onCreate injects an Authenticator from the
 * host component and onBind returns its binder, so onBind relies on onCreate having run first.
 */
package com.meltarix.portal.android.onlinestorage.application.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;

import javax.inject.Inject;

public final class AuthenticationService extends Service {

    @Inject
    Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        HostComponentProvider.getHostComponent().inject(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
