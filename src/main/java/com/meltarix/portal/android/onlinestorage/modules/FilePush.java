/*
 * Turns incoming module push messages into system notifications. isFCMRequired tells the host that
 * this module needs FCM, and registerPush only logs the token it receives. handlePushMessage drops
 * intents with another action or no text, makes sure the channel exists, then posts a notification
 * whose tap opens the host's launcher activity.
 */
package com.meltarix.portal.android.onlinestorage.modules;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModulePushApi;
import com.meltarix.portal.android.onlinestorage.R;

import timber.log.Timber;

/**
 * The file module's push messaging. It needs FCM and shows each received message (data "title"
 * and "body") as a notification that opens the app.
 */
public class FilePush implements ModulePushApi {

    static final String ACTION_PUSH = "Push";
    private static final String CHANNEL_ID = "push";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";

    private final Context context;
    private final HostApi hostApi;

    FilePush(Context context, HostApi hostApi) {
        this.context = context;
        this.hostApi = hostApi;
    }

    @Override
    public boolean isFCMRequired() {
        return true;
    }

    /**
     * The host keeps the token (CloudMessagingStore); the module has no push server of its own to
     * hand it to.
     */
    @Override
    public void registerPush(String token) {
        Timber.i("Push token received");
    }

    /**
     * Intents with another action, and messages with neither title nor body, are ignored.
     */
    @Override
    public void handlePushMessage(Intent intent) {
        if (!ACTION_PUSH.equals(intent.getAction())) {
            return;
        }
        String title = intent.getStringExtra(KEY_TITLE);
        String body = intent.getStringExtra(KEY_BODY);
        // When only one of the two is present, the notification still posts without the missing
        // part.
        if (title == null && body == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel with an id that already exists
        // leaves a single channel, so this can run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, refreshed to the latest launcher intent. Apps targeting Android 12 must
        // give an explicit mutability flag.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, hostApi.getLauncherActivityIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is the time in milliseconds cut to its low 32 bits, so each message normally gets
        // its own notification. Two messages in the same millisecond share an id, and the second
        // replaces the first.
        NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(),
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(openApp)
                        .setAutoCancel(true)
                        .build());
    }
}
