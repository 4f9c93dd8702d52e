/*
 * Messaging service that stores refreshed tokens and turns incoming notification messages into
 * system notifications on the channel SplashActivity creates. onMessageReceived drops messages
 * without a notification part and fills a missing title or body with the app name. When the
 * message carries data, it reads one of the festival, category or topic flags plus an id and
 * builds a tappable notification whose back stack comes from the target activity's parent chain;
 * without data it shows a text-only notification. Both paths post with notification id 0, so each
 * new notification replaces the one shown before.
 */
package com.lorbeza;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class UserNotifications extends FirebaseMessagingService
{
    @Override
    public void onNewToken(String token)
    {
        // Only the pref is updated; Global.firebaseToken keeps its old value until SplashActivity
        // reloads it on the next launch.
        BusinessPrefs.saveStringPref("firebase_token", token, getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);

        // Data-only messages have no notification part and are dropped here without showing
        // anything.
        if (message.getNotification() == null) {
            return;
        }

        String notificationTitle = message.getNotification().getTitle() != null ? message.getNotification().getTitle() : getResources().getString(R.string.app_name);
        String notificationMessage = message.getNotification().getBody() != null ? message.getNotification().getBody() : getResources().getString(R.string.app_name);

        // A non-empty getData() gives a notification that opens a screen; otherwise only text is shown.
        if ((message.getData() != null) && message.getData().size() > 0) {
            boolean isTopic = false;
            // String.valueOf turns a missing id into the text "null" rather than a null reference.
            String id = String.valueOf(message.getData().get("id"));
            boolean isFestival;
            boolean isCategory = false;
            // Same precedence as SplashActivity: festival, then category, then topic; when none of
            // the keys is present all three stay false and the tap opens EditPosterActivity
            // without extras.
            if (message.getData().containsKey("is_festival")) {
                isFestival = true;
            } else if (message.getData().containsKey("is_category")) {
                isCategory = true;
                isFestival = false;

            } else if (message.getData().containsKey("is_topic")) {
                isFestival = false;
                isTopic = true;
            } else {
                isFestival = false;
            }

            showNotificationWithIntent(notificationTitle, notificationMessage, isFestival, isCategory, isTopic, id);
            return;
        }

        showBasicNotification(notificationTitle, notificationMessage);
    }

    public void showBasicNotification(String title, String message)
    {
        // The channel id must match the one SplashActivity registers, or on O and later the
        // notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(UserNotifications.this, getResources().getString(R.string.default_notification_channel_id));
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentText(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManagerCompat.from(UserNotifications.this).notify(0, builder.build());
    }

    public void showNotificationWithIntent(String title, String message, Boolean isFestival, Boolean isCategory, Boolean isTopic, String id)
    {
        PendingIntent pendingIntent;
        NotificationCompat.Builder builder;
        Intent intent = new Intent(UserNotifications.this, EditPosterActivity.class);
        if (isFestival) {
            intent.putExtra("is_festival", isFestival);
            intent.putExtra("id", id);
        } else if (isCategory) {
            intent.putExtra("is_category", isCategory);
            intent.putExtra("id", id);
        } else if (isTopic) {
            // For topics the target depends on the stored business type: when its id equals the
            // message id, ignoring case, the poster editor opens, otherwise MainActivity; for
            // example, a stored type 7 and id "7" open EditPosterActivity.
            intent = String.valueOf(BusinessPrefs.getBusinessTypeId(UserNotifications.this.getApplicationContext())).equalsIgnoreCase(id) ? new Intent(UserNotifications.this, EditPosterActivity.class) : new Intent(UserNotifications.this, MainActivity.class);
            intent.putExtra("is_topic", isTopic);
            intent.putExtra("id", id);
        }
        // addNextIntentWithParentStack adds the parent activities declared for the target, so Back
        // leads into the app rather than out of it; request code 0 with FLAG_UPDATE_CURRENT lets
        // each new notification overwrite the extras of the earlier pending intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder = new NotificationCompat.Builder(UserNotifications.this, getResources().getString(R.string.default_notification_channel_id));
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentText(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManagerCompat.from(UserNotifications.this).notify(0, builder.build());
    }
}
