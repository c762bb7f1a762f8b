/*
 * Receives Firebase Cloud Messaging messages, logs their sender and payloads, and turns a
 * message's notification body into a local notification that opens ReminderActivity when tapped.
 * Only messages carrying a notification payload produce a notification; data-only messages are
 * logged and otherwise ignored.
 */
package com.ralrarel.doit;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService { // FirebaseCloudMessage Service Class

    private void showNotification(String message) {
        Intent i = new Intent(this, ReminderActivity.class);
        // If ReminderActivity is already in the task, the activities above it are cleared and that
        // instance receives the intent.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once; request code 0 is reused for
        // every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                                            .setSmallIcon(R.drawable.ic_done_white_24dp)
                                                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccentTeal))
                                                            .setContentTitle("Do It")
                                                            .setContentText(message)
                                                            .setAutoCancel(true)
                                                            .setSound(defaultSound)
                                                            .setContentIntent(pendingIntent);
        // The notification id is fixed at 0, so each new message replaces the previous
        // notification instead of adding another.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) { // handle message
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // The data map is only logged, never shown.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        } // Check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getBody());
        }
    }
}
