/*
 * Application-wide lifecycle callbacks. A counter of started activities detects the move from no
 * started activity to one, which is tracked as a foreground event. Resume and pause become
 * breadcrumbs naming the activity's simple class name. Each FragmentActivity gets its own
 * FragmentLifecycleTracker when created.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection

/**
 * Leaves a crash breadcrumb when an activity resumes or pauses, registers [FragmentLifecycleTracker]
 * on every FragmentActivity, and tracks the app coming to the foreground (no started activity
 * before, one now).
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * For example: A starts (1, tracked), B starts (2), A stops (1), B stops (0), and B starts
     * again (1, tracked again).
     */
    private var startedActivities = 0

    /**
     * Passing true registers recursively, so child fragments are tracked as well.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        (activity as? FragmentActivity)?.supportFragmentManager
            ?.registerFragmentLifecycleCallbacks(FragmentLifecycleTracker(), true)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1) {
            ComponentProvider.getApplicationComponent().tracker.callTracker(TrackerSection.PI_APP_STATE_FOREGROUND)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        CrashInfo.addBreadcrumb(GenericBreadcrumb("onActivityResumed: ${activity.javaClass.simpleName}", "lifecycle"))
    }

    override fun onActivityPaused(activity: Activity) {
        CrashInfo.addBreadcrumb(GenericBreadcrumb("onActivityPaused: ${activity.javaClass.simpleName}", "lifecycle"))
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
