/*
 * Receives fragment lifecycle callbacks from a FragmentManager. On each resume and pause it
 * records a crash-report breadcrumb and a verbose log line naming the fragment's class. Fragments
 * whose exact class is in the exclusion set are skipped for both. Each breadcrumb uses the
 * category "lifecycle" and carries a single-entry map holding the hosting activity's simple class
 * name, or "unknown" when the fragment has no activity.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.account.dropdown.AccountsFragment
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.fragment.ForceUpdateFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import timber.log.Timber
import java.util.Collections
import kotlin.reflect.KClass

class FragmentLifecycleTracker : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        // Resume and pause are the only callbacks overridden, so a fragment's create, attach and
        // destroy events leave no breadcrumb.
        if (isFragmentInteresting(f)) {
            addBreadcrumb("onFragmentResumed: ${f.javaClass.simpleName}", f)
            Timber.v("onFragmentResumed %s", f.javaClass.simpleName)
        }
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        super.onFragmentPaused(fm, f)
        if (isFragmentInteresting(f)) {
            addBreadcrumb("onFragmentPaused: ${f.javaClass.simpleName}", f)
            Timber.v("onFragmentPaused %s", f.javaClass.simpleName)
        }
    }

    private fun addBreadcrumb(name: String, f: Fragment) {
        // The map key is the literal "Activity: ", including the colon and trailing space.
        CrashInfo.addBreadcrumb(
            GenericBreadcrumb(
                name,
                "lifecycle",
                Collections.singletonMap<String, String>(
                    "Activity: ",
                    f.activity?.run { javaClass.simpleName } ?: "unknown"
                )
            )
        )
    }

    companion object {

        private fun isFragmentInteresting(fragment: Fragment): Boolean {
            // The comparison is exact class equality, so subclasses of an excluded fragment class
            // are still tracked.
            return NOT_INTERESTING_FRAGMENTS.none { fragment.javaClass.kotlin == it }
        }

        /**
         * Read on every resume and pause, so adding a class here silences both its breadcrumbs and
         * its logs.
         */
        private val NOT_INTERESTING_FRAGMENTS: Set<KClass<out Fragment>> = setOf(
            SupportRequestManagerFragment::class, //library
            SmartDriveFragment::class,
            AccountsFragment::class,
            ForceUpdateFragment::class,
            NavigationDrawerFragment::class,
        )
    }
}
