/*
 * Each getInstance() call makes a new object over the same preferences, and getInstanceId()
 * returns a task that has already completed.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for firebase-iid's FCM instance id, whose token comes from Google's servers, which
 * can't be had here: the token is made on this device and kept in the app's preferences until
 * deleteInstanceId(). Like the real one, it needs the default FirebaseApp.
 */
public final class FirebaseInstanceId {

    private static final String PREFERENCES_NAME = "FirebaseInstanceIdStandIn";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }

    public void deleteInstanceId() {
        preferences.edit().remove(KEY_TOKEN).apply();
    }
}
