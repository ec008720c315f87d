/*
 * Flushes batched tracking on a schedule. init sets a repeating wall-clock alarm that first fires
 * one second after the call and then every three hours. Each broadcast asks the host tracker to
 * force-send its pending batch, but only if the host component has been built.
 */
package com.meltarix.portal.android.onlinestorage.application.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostTracker;
import com.meltarix.portal.android.onlinestorage.application.injection.HostComponentProvider;
import com.meltarix.portal.android.onlinestorage.application.modules.FileHostTracker;
import com.meltarix.portal.android.onlinestorage.application.modules.ModulesManager;

import javax.inject.Inject;

import timber.log.Timber;

public class IntervalTrackingReceiver extends BroadcastReceiver {

    private static final long INTERVAL_TRACKING_RECEIVER_DELAY = 1000L;

    @Inject
    ModulesManager modulesManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the component is not ready, this run only logs an error. Nothing is sent until a
        // later alarm finds the component ready.
        if (HostComponentProvider.isComponentReady()) {
            HostComponentProvider.getHostComponent().inject(this);

            HostTracker hostTracker = modulesManager.getHostApi().getHostTracker();
            // forceSend exists only on FileHostTracker, so any other tracker implementation
            // receives no flush.
            if (hostTracker instanceof FileHostTracker) {
                ((FileHostTracker) hostTracker).forceSend();
            }
        } else {
            Timber.e("IntervalTrackingReceiver was not able to forceSend some trackings since HostComponent is not ready.");
        }
    }

    /**
     * Init a repeated IntervalAlarm for {@link IntervalTrackingReceiver}
     *
     * @param context the application context with a {@link android.app.AlarmManager}
     */
    public static void init(Context context) {
        Timber.v("Init IntervalTrackingReceiver");
        Intent intent = new Intent(context, IntervalTrackingReceiver.class);
        // The same explicit intent and request code 0 yield an equal PendingIntent, so calling
        // init again replaces the existing alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake the device; an alarm that falls due while the device sleeps is
        // delivered when it next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL_TRACKING_RECEIVER_DELAY, AlarmManager.INTERVAL_HOUR * 3, alarmIntent);
    }
}
