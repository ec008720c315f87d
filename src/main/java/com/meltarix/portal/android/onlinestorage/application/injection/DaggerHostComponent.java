/*
 * Wires the host's objects: initialize builds one Provider per shared binding, and each getter or
 * inject method pulls from those providers or builds short-lived objects inline. Unscoped
 * providers build anew on every get, so HostAccountManager, PinlockStore and MobsiDataDownloader
 * differ each time while the scoped objects they wrap are shared. HostModule, passed through
 * Builder, supplies the context and the platform-facing objects.
 */
package com.meltarix.portal.android.onlinestorage.application.injection;

import android.accounts.AccountManager;
import android.content.Context;

import com.meltarix.portal.android.onlinestorage.application.SmartDriveApplication;
import com.meltarix.portal.android.onlinestorage.application.SmartDriveApplication_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.account.HostAccountManager;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiData;
import com.meltarix.portal.android.onlinestorage.application.account.mobsi.MobsiDataDownloader;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity;
import com.meltarix.portal.android.onlinestorage.application.activity.NewSmartDriveActivity_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.LoginPresenter;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.OAuth2LoginController;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.CodeVerifierUtil;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.MfaLoginRedirectActivity;
import com.meltarix.portal.android.onlinestorage.application.authentication.login.mfa.MfaLoginRedirectActivity_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.authenticator.AuthenticationService;
import com.meltarix.portal.android.onlinestorage.application.authenticator.AuthenticationService_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.authenticator.Authenticator_Factory;
import com.meltarix.portal.android.onlinestorage.application.data.AppDataCleaner;
import com.meltarix.portal.android.onlinestorage.application.developer.DeveloperOptions;
import com.meltarix.portal.android.onlinestorage.application.inapppurchase.InAppPurchaseTrackerProvider;
import com.meltarix.portal.android.onlinestorage.application.injection.module.HostModule;
import com.meltarix.portal.android.onlinestorage.application.injection.module.HostModule_ProvideCrashTrackingManagerFactory;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessaging;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessagingService;
import com.meltarix.portal.android.onlinestorage.application.messaging.CloudMessagingStore;
import com.meltarix.portal.android.onlinestorage.application.modules.FileHostApi;
import com.meltarix.portal.android.onlinestorage.application.modules.FileHostApi_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;
import com.meltarix.portal.android.onlinestorage.application.pinlock.UnlockActivity;
import com.meltarix.portal.android.onlinestorage.application.pinlock.UnlockViewModelFactory;
import com.meltarix.portal.android.onlinestorage.application.ratingdialog.AppStats;
import com.meltarix.portal.android.onlinestorage.application.ratingdialog.InAppReviewLauncher;
import com.meltarix.portal.android.onlinestorage.application.ratingdialog.RatingDialogManager;
import com.meltarix.portal.android.onlinestorage.application.receiver.OnAccountsChangedReceiver;
import com.meltarix.portal.android.onlinestorage.application.receiver.OnAccountsChangedReceiver_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.receiver.OnStandaloneAppUpdatedReceiver;
import com.meltarix.portal.android.onlinestorage.application.receiver.OnStandaloneAppUpdatedReceiver_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.tracking.IntervalTrackingReceiver;
import com.meltarix.portal.android.onlinestorage.application.tracking.IntervalTrackingReceiver_MembersInjector;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.AppVersionHistory;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.AppVersionHistoryPreferences;
import com.meltarix.portal.android.onlinestorage.application.tracking.crashes.CrashTrackingManager;
import com.meltarix.portal.android.onlinestorage.application.workers.MobsiDataDownloaderWorker;
import com.meltarix.portal.android.onlinestorage.application.workers.MobsiDataDownloaderWorker_MembersInjector;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences;
import com.meltarix.portal.android.onlinestorage.play.PlayServicesAvailabilityChecker;
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;
import com.meltarix.portal.android.onlinestorage.utils.DayAndNightModeHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The host graph, written by hand in the form Dagger generates (no annotation processor runs).
 * Scoped bindings: ModulesManager (built lazily, on first request, because
 * FileHostApi's constructor asks for this component while the application is being injected),
 * CrashTrackingManager (the instance the application registers is the one the file module's crash
 * reporter uses), CodeVerifierUtil and OAuth2LoginController (the PKCE verifier of an MFA login is
 * read back by the login that completes it), CloudMessaging.
 */
public final class DaggerHostComponent implements HostComponent {
  /**
   * Given by Builder and never null, as Builder checks; every HostModule-backed binding calls it
   * on each use.
   */
  private final HostModule hostModule;

  /**
   * Not scoped: every get asks HostModule for the context again.
   */
  private Provider<Context> contextProvider;

  private Provider<CodeVerifierUtil> codeVerifierUtilProvider;

  private Provider<OAuth2LoginController> oAuth2LoginControllerProvider;

  private Provider<ModulesManager> modulesManagerProvider;

  /**
   * Unscoped: every get makes a new HostAccountManager around the one shared ModulesManager.
   */
  private Provider<HostAccountManager> hostAccountManagerProvider;

  private Provider<CrashTrackingManager> crashTrackingManagerProvider;

  private Provider<CloudMessaging> cloudMessagingProvider;

  private Provider<PinlockStore> pinlockStoreProvider;

  private Provider<MobsiDataDownloader> mobsiDataDownloaderProvider;

  private DaggerHostComponent(HostModule hostModuleParam) {
    this.hostModule = hostModuleParam;
    initialize();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Most lambdas read the other fields when get runs, not when assigned, so they may name a
   * provider set later; crashTrackingManagerProvider is the exception, as it receives
   * contextProvider's current value and must come after it.
   */
  private void initialize() {
    this.contextProvider = hostModule::provideApplicationContext;
    // One CodeVerifierUtil for the whole component; OAuth2LoginController and LoginPresenter get
    // this same instance, as LoginPresenter's constructor requires.
    this.codeVerifierUtilProvider = scoped(CodeVerifierUtil::new);
    this.oAuth2LoginControllerProvider = scoped(
        () -> new OAuth2LoginController(contextProvider.get(), codeVerifierUtilProvider.get()));
    // Built on first get, not here; AppDataCleaner is made inside the lambda, so only once along
    // with the manager.
    this.modulesManagerProvider = scoped(() -> new ModulesManager(contextProvider.get(),
        oAuth2LoginControllerProvider.get(), new AppDataCleaner(contextProvider.get())));
    // Each call runs provideHostAccountManager again, and the first one in the component's life
    // also builds ModulesManager.
    this.hostAccountManagerProvider = () -> hostModule.provideHostAccountManager(modulesManagerProvider.get());
    this.crashTrackingManagerProvider = scoped(
        HostModule_ProvideCrashTrackingManagerFactory.create(hostModule, contextProvider));
    // Unscoped: every get makes a new PinlockStore on the application context.
    this.pinlockStoreProvider = () -> new PinlockStore(contextProvider.get());
    // DoubleCheck.lazy defers ModulesManager until CloudMessaging first calls get on the Lazy and
    // then caches it, so building CloudMessaging alone does not build ModulesManager.
    this.cloudMessagingProvider = scoped(() -> new CloudMessaging(
        DoubleCheck.lazy(modulesManagerProvider), new CloudMessagingStore(contextProvider.get()),
        new PlayServicesAvailabilityChecker(contextProvider.get())));
    // New downloader per get, each over a fresh HostAccountManager.
    this.mobsiDataDownloaderProvider =
        () -> new MobsiDataDownloader(contextProvider.get(), hostAccountManagerProvider.get());
  }

  /**
   * DoubleCheck.provider builds on the first get under a lock and returns that instance
   * afterwards, from any thread.
   */
  private static <T> Provider<T> scoped(Provider<T> provider) {
    return DoubleCheck.provider(provider);
  }

  @Override
  public Context getContext() {
    return contextProvider.get();
  }

  @Override
  public HostAccountManager getHostAccountManager() {
    return hostAccountManagerProvider.get();
  }

  @Override
  public OAuth2LoginController getOAuth2LoginController() {
    return oAuth2LoginControllerProvider.get();
  }

  @Override
  public LoginPresenter getLoginPresenter() {
    // One context feeds both the presenter and provideAccountManager.
    Context context = contextProvider.get();
    // Every call gives a new presenter, so its queued view actions live only as long as its caller
    // keeps it. The alias checker is null, and the command executor and AccountManager are asked
    // from HostModule on every call.
    return new LoginPresenter(context, hostAccountManagerProvider.get(), oAuth2LoginControllerProvider.get(),
        codeVerifierUtilProvider.get(), mobsiDataDownloaderProvider.get(), null,
        hostModule.provideRxCommandExecutor(), hostModule.provideAccountManager(context));
  }

  @Override
  public void inject(SmartDriveApplication smartDriveApplication) {
    // Local and unscoped: DevelopmentConfig and DeveloperOptions each build their own
    // DeveloperPreferences when created.
    Provider<DeveloperPreferences> developerPreferencesProvider = () -> new DeveloperPreferences(contextProvider.get());
    Provider<DevelopmentConfig> developmentConfigProvider = () -> new DevelopmentConfig(developerPreferencesProvider.get());
    // ModulesManager, CrashTrackingManager and CloudMessaging arrive as the shared scoped
    // providers; the others call their constructor or HostModule again on each get.
    new SmartDriveApplication_MembersInjector(modulesManagerProvider, DayAndNightModeHelper::new,
        developmentConfigProvider, developerPreferencesProvider, () -> new DeveloperOptions(developmentConfigProvider.get()),
        crashTrackingManagerProvider, hostModule::provideOkHttpClient, cloudMessagingProvider,
        () -> new InAppPurchaseTrackerProvider(contextProvider.get(), hostModule.provideTracker()))
        .injectMembers(smartDriveApplication);
  }

  @Override
  public void inject(UnlockActivity unlockActivity) {
    // Built eagerly on each inject, which also builds ModulesManager if nothing has built it yet.
    unlockActivity.viewModelFactory = new UnlockViewModelFactory(hostModule.provideOnlineStorageAccountManager(),
        modulesManagerProvider.get(), pinlockStoreProvider.get());
    unlockActivity.tracker = hostModule.provideTracker();
  }

  @Override
  public void inject(OnStandaloneAppUpdatedReceiver onAppUpdatedReceiver) {
    // Each get makes an AppVersionHistory with its own preferences object, while CloudMessaging is
    // the shared one.
    new OnStandaloneAppUpdatedReceiver_MembersInjector(cloudMessagingProvider,
        () -> new AppVersionHistory(new AppVersionHistoryPreferences(contextProvider.get())))
        .injectMembers(onAppUpdatedReceiver);
  }

  @Override
  public void inject(IntervalTrackingReceiver intervalTrackingReceiver) {
    // Receives the scoped provider, so the receiver sees the one shared ModulesManager.
    new IntervalTrackingReceiver_MembersInjector(modulesManagerProvider).injectMembers(intervalTrackingReceiver);
  }

  @Override
  public void inject(OnAccountsChangedReceiver onAccountsChangedReceiver) {
    // The receiver gets a provider, so each get yields a new HostAccountManager.
    new OnAccountsChangedReceiver_MembersInjector(hostAccountManagerProvider).injectMembers(onAccountsChangedReceiver);
  }

  @Override
  public void inject(CloudMessagingService cloudMessagingService) {
    // Fields are set directly here; the service's CloudMessagingStore is a new object, separate
    // from the one the shared CloudMessaging was built with.
    cloudMessagingService.cloudMessaging = cloudMessagingProvider.get();
    cloudMessagingService.cloudMessagingStore = new CloudMessagingStore(contextProvider.get());
    cloudMessagingService.modulesManager = modulesManagerProvider.get();
  }

  @Override
  public void inject(AuthenticationService authenticationService) {
    // Authenticator_Factory turns the two providers into a Provider<Authenticator>, called once
    // per inject.
    new AuthenticationService_MembersInjector(Authenticator_Factory.create(contextProvider, hostAccountManagerProvider))
        .injectMembers(authenticationService);
  }

  @Override
  public void inject(MfaLoginRedirectActivity mfaLoginRedirectActivity) {
    // The activity gets the scoped OAuth2LoginController, the same one LoginPresenter uses, so the
    // redirect and the completing login read one PKCE verifier; CustomTabsLauncher is new per get.
    MfaLoginRedirectActivity_MembersInjector.create(oAuth2LoginControllerProvider, CustomTabsLauncher::new)
        .injectMembers(mfaLoginRedirectActivity);
  }

  @Override
  public void inject(NewSmartDriveActivity smartDriveActivity) {
    // One local provider feeds both the activity and RatingDialogManager, but being unscoped it
    // builds a separate AppStats for each.
    Provider<AppStats> appStatsProvider = () -> new AppStats(contextProvider.get());
    new NewSmartDriveActivity_MembersInjector(modulesManagerProvider, appStatsProvider,
        () -> new RatingDialogManager(appStatsProvider.get(), new InAppReviewLauncher(hostModule.provideTracker())))
        .injectMembers(smartDriveActivity);
  }

  /**
   * MobsiData receives nothing from this graph; the call leaves it as it is.
   */
  @Override
  public void inject(MobsiData mobsiData) {
  }

  @Override
  public void inject(FileHostApi fileHostApi) {
    // Crash tracking and cloud messaging arrive as the shared instances; PinlockStore is new on
    // each get.
    FileHostApi_MembersInjector.create(crashTrackingManagerProvider, cloudMessagingProvider, pinlockStoreProvider)
        .injectMembers(fileHostApi);
  }

  @Override
  public void inject(MobsiDataDownloaderWorker mobsiDataDownloaderWorker) {
    // Each get builds a downloader over a new HostAccountManager.
    new MobsiDataDownloaderWorker_MembersInjector(mobsiDataDownloaderProvider).injectMembers(mobsiDataDownloaderWorker);
  }

  /**
   * HostModule is the only requirement: hostModule(null) throws at once, and build throws if it
   * was never set.
   */
  public static final class Builder {
    private HostModule hostModule;

    private Builder() {
    }

    public Builder hostModule(HostModule hostModule) {
      this.hostModule = Preconditions.checkNotNull(hostModule);
      return this;
    }

    /**
     * Each build makes a new component with its own scoped instances, so two builds share no
     * singletons.
     */
    public HostComponent build() {
      Preconditions.checkBuilderRequirement(hostModule, HostModule.class);
      return new DaggerHostComponent(hostModule);
    }
  }
}
