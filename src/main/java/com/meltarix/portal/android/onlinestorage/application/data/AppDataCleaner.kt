/*
 * Wipes locally stored app data: the default and registered shared preferences, Glide's memory and
 * disk caches, and the pin lock store. clean() records a breadcrumb and then starts each task as
 * its own Rx chain, subscribed and not kept. So clean() returns before any wiping is done, the
 * tasks run at the same time in no set order, and a failure in one goes to CrashInfo as a handled
 * crash without stopping the others.
 */
package com.meltarix.portal.android.onlinestorage.application.data

import android.annotation.SuppressLint
import android.content.Context
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.preferences.PinlockStore
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Is responsible for performing housekeeping tasks for the whole application.
 *
 * <p>
 * <b>Use with great care!</b>
 */
class AppDataCleaner(val context: Context) {

    fun clean() {
        CrashInfo.addBreadcrumb(GenericBreadcrumb("Cleaning up all prefs", "action"))
        clearSharedPrefs()
        clearGlide()
        clearPinlockStore()
    }

    @SuppressLint("CheckResult", "ApplySharedPref")
    private fun clearSharedPrefs() {
        Completable.fromAction {
            // commit() rather than apply() makes the clear finish inside the io action, so the
            // success log only runs after the write has ended.
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .clear() // Clear all saved Preferences
                .commit() // Commit synchronously
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { Timber.d("cleared default sharedPreferences") },
                CrashInfo::submitHandledCrash
            )

        // Each registry entry is cleared in its own async chain; a preference file not listed in
        // AppSharedPrefsRegistry is left untouched.
        AppSharedPrefsRegistry.values().forEach { clearSharedPrefs(it.preferenceName) }
    }

    @SuppressLint("CheckResult")
    private fun clearGlide() {
        // Glide.get(context) runs at once on the calling thread; subscribeOn and observeOn only
        // move the later steps. clearMemory runs on the main thread and clearDiskCache on io,
        // because Glide needs them on those threads.
        Single.just(Glide.get(context))
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { it.clearMemory() }
            .observeOn(Schedulers.io())
            .doOnSuccess { it.clearDiskCache() }
            .subscribe(
                { Timber.i("Glide cleaned") },
                CrashInfo::submitHandledCrash
            )
    }

    @SuppressLint("CheckResult")
    private fun clearPinlockStore() {
        // The store is built and cleared on the io thread, so clean() never waits on it.
        Completable.fromAction { PinlockStore(context).clear() }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { Timber.i("PinlockStore cleared") },
                CrashInfo::submitHandledCrash
            )
    }

    /**
     * Clears one named preference file. It is called for each AppSharedPrefsRegistry name.
     */
    @SuppressLint("CheckResult", "ApplySharedPref")
    private fun clearSharedPrefs(name: String) {
        Completable.fromAction {
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
                .edit()
                .clear() // Clear all saved Preferences
                .commit() // Commit synchronously
        }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { Timber.d("cleared sharedPreferences: $name") },
                CrashInfo::submitHandledCrash
            )
    }
}
