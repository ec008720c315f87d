/*
 * Declares the host-level dependency graph as a Dagger component: four accessors hand out shared
 * objects such as the context and the host account manager, and the inject overloads fill the
 * @Inject fields of objects that are not built through constructor injection. Such an object calls
 * inject(this) on the component from HostComponentProvider, as FileHostApi does in its
 * constructor, and has to do so before it reads any injected field.
 */
package com.meltarix.portal.android.onlinestorage.application.injection;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.application.SmartDriveApplication;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiData;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.LoginPresenter;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.OAuth2LoginController;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.MfaLoginRedirectActivity;
import com.meltarix.portal.android.onlinestorage.application.authenticator.AuthenticationService;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessagingService;
import com.meltarix.portal.android.onlinestorage.application.modules.FileHostApi;
import com.meltarix.portal.android.onlinestorage.application.pinlock.UnlockActivity;
import com.meltarix.portal.android.onlinestorage.application.receiver.OnAccountsChangedReceiver;
import com.meltarix.portal.android.onlinestorage.application.receiver.OnStandaloneAppUpdatedReceiver;
import com.meltarix.portal.android.onlinestorage.application.tracking.IntervalTrackingReceiver;
import com.meltarix.portal.android.onlinestorage.application.workers.MobsiDataDownloaderWorker;

public interface HostComponent {

    Context getContext();

    /**
     * Lets plain classes pull one dependency without an inject overload of their own;
     * FileHostTracker reads it to build its trop endpoint.
     */
    HostAccountManager getHostAccountManager();

    OAuth2LoginController getOAuth2LoginController();

    LoginPresenter getLoginPresenter();

    void inject(SmartDriveApplication smartDriveApplication);

    void inject(UnlockActivity unlockActivity);

    void inject(OnStandaloneAppUpdatedReceiver onAppUpdatedReceiver);

    void inject(IntervalTrackingReceiver intervalTrackingReceiver);

    void inject(OnAccountsChangedReceiver onAccountsChangedReceiver);

    void inject(CloudMessagingService cloudMessagingService);

    void inject(AuthenticationService authenticationService);

    void inject(MfaLoginRedirectActivity mfaLoginRedirectActivity);

    void inject(NewSmartDriveActivity smartDriveActivity);

    void inject(MobsiData mobsiData);

    /**
     * Called first thing in FileHostApi's constructor; once it returns, crashTrackingManager,
     * cloudMessaging and pinlockStore are set.
     */
    void inject(FileHostApi fileHostApi);

    void inject(MobsiDataDownloaderWorker mobsiDataDownloaderWorker);
}
