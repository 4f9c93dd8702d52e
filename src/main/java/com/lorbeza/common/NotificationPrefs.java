/*
 * Tracks Firebase Messaging topic subscriptions in a separate "default_notifications"
 * SharedPreferences file, kept apart from the business preferences. subscribeToTopic asks Firebase
 * Messaging to subscribe, and only after it reports success does it store the topic name as a key
 * set to true. getNotificationPref reads that flag back.
 */
package com.lorbeza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationPrefs {
    /**
     * Asynchronous: the method returns before the subscription completes. A failed subscription
     * writes nothing, so the topic's flag keeps its previous value or stays absent.
     */
    public static void subscribeToTopic(String topicName,Context context){
        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (task.isSuccessful()) {
                                NotificationPrefs.setNotificationPref(topicName,true,context);
                            }
                        }
                    }
                });
    }

    /**
     * When called from subscribeToTopic, the key is the topic name itself; commit writes
     * synchronously on whichever thread calls this.
     */
    public static boolean setNotificationPref(String prefKey, Boolean boolValue, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_notifications",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(prefKey, boolValue);
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }


    /**
     * Returns defaultValue until a flag has been stored, so a topic never subscribed reads as the
     * caller's default rather than as false.
     */
    public static Boolean getNotificationPref(String prefKey, Boolean defaultValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_notifications",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains(prefKey)) {
            return sharedPreferences.getBoolean(prefKey, defaultValue);
        } else {
            return defaultValue;
        }
    }

}
