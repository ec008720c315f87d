/*
 * Constructs, in declaration order, the objects the file module shares: tracker, account manager,
 * one OkHttpClient, preferences and providers. Each is created once with the component, except
 * directories and crashReporter, which are getters that ask the HostApi on every read. The single
 * AppSettingsPreferences instance is private and is given to both the command provider and
 * RegistrationConfig, so both work on one object. inject sets the field from which an
 * OnboardingFragment takes its view model factory.
 */
package com.meltarix.portal.android.onlinestorage.injection

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.CrashReporter
import com.meltarix.portal.android.lib.moduleintegrator.host.Directories
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingFragment
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingViewModelFactory
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.config.PreferencesToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig
import com.meltarix.portal.android.onlinestorage.config.cocos.ApplyAppSettingsCommandProvider
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher
import okhttp3.OkHttpClient

/**
 * The file module's object graph, written by hand: one instance of each object for the module's
 * lifetime. The host's objects (directories, crash reporter) come from the [HostApi].
 *
 * @param useDraftCocos look up the app settings in CoCos' draft documents
 */
class ApplicationComponent(
    val context: Context,
    val hostApi: HostApi,
    useDraftCocos: Boolean
) {
    val tracker = Tracker(hostApi)

    val onlineStorageAccountManager = OnlineStorageAccountManager(context, hostApi)

    /**
     * One client for the module; the command provider passes this same instance into every
     * command.
     */
    val okHttpClient = OkHttpClient()

    val resourceHelper = ResourceHelper(context)

    /**
     * Asked of the host on each access and never cached here.
     */
    val directories: Directories
        get() = hostApi.directories

    val crashReporter: CrashReporter
        get() = hostApi.crashReporter

    val developerPreferences = DeveloperPreferences(context)

    val presenterProvider = PresenterProvider()

    val customTabsLauncher = CustomTabsLauncher()

    /**
     * Must stay declared above its two users: Kotlin runs property initialisers top to bottom, and
     * a later declaration would still be null when they are built.
     */
    private val appSettingsPreferences = AppSettingsPreferences(context, PreferencesToRxJavaConverter())

    val applyAppSettingsCommandProvider =
        ApplyAppSettingsCommandProvider(context, hostApi, okHttpClient, appSettingsPreferences, useDraftCocos)

    val registrationConfig = RegistrationConfig(appSettingsPreferences)

    fun inject(onboardingFragment: OnboardingFragment) {
        // Each call gives the fragment a new factory, not a shared one.
        onboardingFragment.onboardingViewModelFactory = OnboardingViewModelFactory()
    }
}
