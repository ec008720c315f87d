/*
 * Registers the device for Firebase Cloud Messaging only when Play Services is present, the file
 * module's push component requires FCM and the stored token is missing or being forced.
 * Registration runs on the io scheduler. A successful token request stores the token in
 * CloudMessagingStore and then hands it to the push module. Unregistering turns off auto-init and
 * data collection, deletes the instance id in the background and clears the stored token at once,
 * without waiting for the deletion.
 */
package com.meltarix.portal.android.onlinestorage.application.messaging

import android.annotation.SuppressLint
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.play.PlayServicesAvailabilityChecker
import dagger.Lazy
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class CloudMessaging(
    private val modulesManager: Lazy<ModulesManager>,
    private val cloudMessagingStore: CloudMessagingStore,
    private val playServicesAvailabilityChecker: PlayServicesAvailabilityChecker
) {

    @SuppressLint("CheckResult")
    fun registerCloudMessagingIfNeededOnBackgroundThread(force: Boolean) {
        // With force true the stored-token check is skipped, but Play Services and isFCMRequired
        // must still hold. The success log only means the check ran, because the token arrives
        // later through the task listeners.
        Completable.fromAction { registerCloudMessagingIfNeeded(force) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { Timber.i("Registered FCM if needed called") }
            ) { exception -> CrashInfo.submitHandledCrash(exception, "Failed registering FCM") }
    }

    private fun registerCloudMessagingIfNeeded(ignoreToken: Boolean) {
        // The Lazy resolves ModulesManager on first use, which here happens on the io thread.
        val fileModule = modulesManager.get().fileModule
        if (playServicesAvailabilityChecker.hasPlayServices() && fileModule.push.isFCMRequired &&
            isTokenInvalid(ignoreToken)
        ) {
            // Auto-init and data collection are switched back on here because
            // unregisterCloudMessaging turns both off.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseApp.getInstance().setDataCollectionDefaultEnabled(true)

            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { token ->
                Timber.i("Registered FCM success")
                // The token is stored before registerPush, so the store counts as holding a token
                // even if the push module's registration fails.
                cloudMessagingStore.setRegistrationToken(token.token)
                fileModule.push.registerPush(token.token)
            }.addOnFailureListener { exception ->
                CrashInfo.submitHandledCrash(exception, "Failed registering FCM")
            }
        }
    }

    /**
     * For example, ignoreToken false with a valid stored token gives false, so registration is
     * skipped.
     */
    private fun isTokenInvalid(ignoreToken: Boolean) = ignoreToken || !cloudMessagingStore.hasValidToken

    @SuppressLint("CheckResult")
    fun unregisterCloudMessaging() {
        // If the store does not report a registration, nothing is disabled or deleted.
        if (cloudMessagingStore.isRegistered) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = false
            FirebaseApp.getInstance().setDataCollectionDefaultEnabled(false)

            Completable.fromAction { FirebaseInstanceId.getInstance().deleteInstanceId() }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { Timber.i("Deleted FCM instance id") }
                ) { exception ->
                    CrashInfo.submitHandledCrash(
                        exception,
                        "Failed deleting instance id of FCM"
                    )
                }

            // This runs right after subscribing, so the token is cleared even when the background
            // deletion later fails.
            cloudMessagingStore.setRegistrationToken(null)
        }
    }
}
