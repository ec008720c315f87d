/*
 * Picks and registers a crash tracker and wraps the process-wide uncaught-exception handler.
 * maybeTrackCrashes reads the stored opt-in and chooses a Sentry-backed tracker only when tracking
 * is enabled and the configured type is SENTRY. Otherwise it uses an EmptyCrashTracker. It then
 * installs a handler that reports two specific exceptions through CrashInfo as handled crashes and
 * passes every other exception to the handler that was set before. Handled crashes, breadcrumbs
 * and the user id all go to whichever tracker is current, so calls made before maybeTrackCrashes
 * reach the initial empty tracker.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking.crashes

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingType
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.monitoring.Installation
import java.util.concurrent.TimeoutException

class CrashTrackingManager(
    private val context: Context,
    private val crashTrackingConfig: CrashTrackingConfig,
    private val crashTrackingPreferences: CrashTrackingPreferences,
    private val installation: Installation
) {
    /**
     * Starts as an empty tracker that is never registered, and is replaced in
     * initializeCrashTracker.
     */
    private var crashTracker : CrashTracker = createEmptyCrashTracker()

    fun maybeTrackCrashes(){
        initializeCrashTracker(crashTrackingPreferences.trackingCrashes())
        interceptCrashHandler()
    }

    private fun initializeCrashTracker(isCrashTrackingEnabled:Boolean) {
        crashTracker = if (isCrashTrackingEnabled && CrashTrackingType.SENTRY == crashTrackingConfig.crashTrackingType) {
            createSentryCrashTracker()
        } else {
            createEmptyCrashTracker()
        }
        crashTracker.register()
    }

    fun createSentryCrashTracker():CrashTracker = SentryCrashTracker(
        context,
        crashTrackingConfig.crashTrackerServerUrl,
        installation
    )

    fun createEmptyCrashTracker():CrashTracker = EmptyCrashTracker()


    /**
     * True when the stored crash time lies inside the window. For example, with now 100000, a
     * window of 30000 and a crash at 80000, the check 80000 > 70000 holds.
     */
    fun hasCrashedWithin(timeInMillis: Long): Boolean =
        crashTrackingPreferences.getCrashTime() > System.currentTimeMillis() - timeInMillis

    fun interceptCrashHandler() {
        // The previous handler is captured before replacement so that forwarding reaches it and
        // not this wrapper. Each further call adds one more wrapper around the current handler.
        val defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            when {
                // This exception and the InternalError below are submitted as handled crashes and
                // never reach the previous handler.
                ex is TimeoutException && "FinalizerWatchdogDaemon" == thread.name -> {
                    CrashInfo.submitHandledCrash(ex, "TimeoutException: android.os.BinderProxy.finalize() timed out")
                }
                ex is InternalError && ex.message.orEmpty().contains("Thread starting during runtime shutdown") -> {
                    CrashInfo.submitHandledCrash(ex, "InternalError: Thread starting during runtime shutdown")
                }
                else -> { // other crash events - report default way
                    // When no previous handler was set, this branch does nothing.
                    defaultUncaughtHandler?.uncaughtException(thread, ex)
                }
            }
        }
    }

    fun submitHandledCrash(throwable:Throwable?, description:String)  = crashTracker.submitHandledCrash(throwable, description)

    fun addBreadcrumb(breadcrumb: GenericBreadcrumb)  = crashTracker.addBreadcrumb(breadcrumb)

    fun getUserId( ) :String? = crashTracker.getUserId()
}
