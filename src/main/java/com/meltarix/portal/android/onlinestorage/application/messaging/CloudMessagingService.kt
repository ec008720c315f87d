/*
 * Receives Firebase token refreshes and messages once Dagger has filled its fields from the host
 * component. A new non-empty token is stored and passed to the push module while FCM is required;
 * otherwise it triggers unregistration. Data payloads are copied into a "Push" Intent and handed
 * to the push module.
 */
package com.meltarix.portal.android.onlinestorage.application.messaging

import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager
import javax.inject.Inject
import timber.log.Timber

class CloudMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var cloudMessaging: CloudMessaging

    @Inject
    lateinit var cloudMessagingStore: CloudMessagingStore

    @Inject
    lateinit var modulesManager: ModulesManager

    override fun onCreate() {
        super.onCreate()
        // The fields are lateinit, so injection has to come before any callback reads them.
        HostComponentProvider.getHostComponent().inject(this)
    }

    override fun onNewToken(token: String) {
        Timber.d("Refreshed FCM token")
        // An empty token is ignored entirely: it is neither stored nor used to unregister.
        if (token.isNotEmpty()) {
            if (isTokenNeeded()) {
                cloudMessagingStore.setRegistrationToken(token)
                modulesManager.fileModule.push.registerPush(token)
            } else {
                cloudMessaging.unregisterCloudMessaging()
            }
        }
    }

    private fun isTokenNeeded(): Boolean {
        return modulesManager.fileModule.push.isFCMRequired
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Timber.d("Received a FCM message $remoteMessage")
        val pushData = remoteMessage.data
        // A message with no data entries, such as a notification-only message, is not forwarded.
        if (pushData.isNotEmpty()) {
            modulesManager.fileModule.push.handlePushMessage(pushDataToIntent(remoteMessage.data))
        }
    }

    /**
     * Each entry becomes a string extra under the same key, so {"id":"7"} gives the extra id="7".
     */
    private fun pushDataToIntent(pushData: Map<String, String>): Intent {
        val intent = Intent("Push")
        val bundle = Bundle()
        pushData.forEach { (key, value) -> bundle.putString(key, value) }
        intent.putExtras(bundle)
        return intent
    }
}
