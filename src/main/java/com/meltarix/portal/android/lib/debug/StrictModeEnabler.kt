/*
 * Turns on StrictMode thread and VM policies, but only when the caller reports a debug build. The
 * VM policy is set first and the thread policy second, inside one try, so if the first step
 * throws, the exception is only logged and the thread policy is never set. On API 28 and above, VM
 * violations go to a listener that runs on a single background thread; it logs each violation and
 * exits the process unless the violation's class is in the exemption set. Below 28, the platform
 * death penalty applies to every VM violation whenever it is enabled.
 */
package com.meltarix.portal.android.lib.debug

import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O
import android.os.Build.VERSION_CODES.P
import android.os.StrictMode
import android.os.StrictMode.OnVmViolationListener
import android.os.StrictMode.ThreadPolicy
import android.os.StrictMode.VmPolicy
import android.os.strictmode.LeakedClosableViolation
import android.os.strictmode.Violation
import timber.log.Timber
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.system.exitProcess

/**
 * Activates StrictMode.
 *
 */
object StrictModeEnabler {
    /**
     * A single worker thread, so the listener handles reported VM violations one at a time.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    // Violations that are only logged, even when the death penalty is enabled
    private val noDeathPenaltyViolations = mutableSetOf<String>()

    init {
        // The set is filled only on API 28+, where the listener that reads it is installed; below
        // that it stays empty and is never consulted.
        if (SDK_INT >= P) {
            noDeathPenaltyViolations.add(LeakedClosableViolation::class.java.name)
        }
    }

    /**
     * Activates StrictMode to detect mistakes during development.
     * Won't throw exception for debug builds.
     *
     * @param isDebug debug or release build.
     * @param enableDeathPenalty Death penalties to be enabled or not
     */
    @JvmStatic
    @JvmOverloads
    fun activateStrictModeForDebugBuilds(isDebug: Boolean, enableDeathPenalty: Boolean = true) {
        if (isDebug) {
            try {
                setVmPolicy(enableDeathPenalty)
                setThreadPolicy()

            } catch (e: Exception) {
                Timber.v(e, "Failed to turn on strict mode ")
            }
        }
    }

    private fun setThreadPolicy() {
        Timber.i("Activating ThreadPolicy of StrictMode with penaltyLog for all disk and network read/write requests.")
        StrictMode.setThreadPolicy(
            ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyFlashScreen()
                .build()
        )
    }

    private fun setVmPolicy(enableDeathPenalty: Boolean) {
        Timber.i(
            "Activating VmPolicy of StrictMode with %s for LeakedRegistrationObjects, " +
                "LeakedSqlLiteObjects, LeakedClosableObjects, FileUriExposure and ContentUriWithoutPermission",
            if (enableDeathPenalty) "penaltyDeath" else "penaltyLog"
        )

        val vmPolicyBuilder: VmPolicy.Builder = VmPolicy.Builder()
            .detectLeakedSqlLiteObjects()
            .detectLeakedClosableObjects()
            .detectLeakedRegistrationObjects()
            .detectFileUriExposure()
            .detectActivityLeaks()
            .penaltyLog()

        // detectContentUriWithoutPermission exists from API 26 only, so older devices skip this
        // check.
        if (SDK_INT >= O) {
            vmPolicyBuilder.detectContentUriWithoutPermission()
        }

        if (SDK_INT >= P) {
            // Here a listener takes the place of penaltyDeath, so exempt violation classes, such
            // as leaked closables, are logged without killing the process.
            vmPolicyBuilder.penaltyListener(executor, object : OnVmViolationListener {
                override fun onVmViolation(violation: Violation?) {
                    violation?.let {
                        Timber.e(violation, "StrictMode policy violation %s", violation.message)
                        // Matches the exact runtime class name, so a subclass of an exempt class
                        // still triggers the exit.
                        if (!noDeathPenaltyViolations.contains(violation.javaClass.name)) {
                            if (enableDeathPenalty) {
                                exitProcess(1)
                            }
                        }
                    }
                }
            })
        } else if (enableDeathPenalty) {
            // Without a listener, no exemption is possible, so every detected VM violation is
            // fatal, including leaked closables.
            vmPolicyBuilder.penaltyDeath()
        }

        StrictMode.setVmPolicy(vmPolicyBuilder.build())
    }
}
