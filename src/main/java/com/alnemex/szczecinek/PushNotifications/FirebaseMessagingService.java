/*
 * Turns each incoming push message into a system notification that opens the upcoming-events
 * screen when tapped. onMessageReceived builds a PushNotificationItem from the notification
 * payload or, when that payload is absent, from the data map, and hands it to showNotification.
 */
package com.alnemex.szczecinek.PushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Read notifications
 */

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> params = remoteMessage.getData();
        // Wrapping the data map in a JSONObject lets optString return an empty string for a
        // missing key instead of null, so a data message without "title" or "body" still yields
        // text.
        JSONObject object = new JSONObject(params);

        // A data-only message has no notification payload; its title and body come from the data.
        if (remoteMessage.getNotification() == null) {
            showNotification(new PushNotificationItem(object.optString("title"), object.optString("body")));
            return;
        }
        PushNotificationItem pushNotificationItem = new PushNotificationItem(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());

        // Icon, tag and colour are copied only when the payload carries them; the data-only branch
        // above never sets them, and showNotification reads only title and body.
        if(remoteMessage.getNotification().getIcon() != null){
            pushNotificationItem.setIcon(remoteMessage.getNotification().getIcon());
        }
        if(remoteMessage.getNotification().getTag() != null){
            pushNotificationItem.setTag(remoteMessage.getNotification().getTag());
        }
        if(remoteMessage.getNotification().getColor() != null){
            pushNotificationItem.setColor(remoteMessage.getNotification().getColor());
        }
        showNotification(pushNotificationItem);
    }
    private void showNotification(PushNotificationItem pushNotificationItem) {

        Intent intent = new Intent(this, UpcomingEventsActivity.class);
        // CLEAR_TOP closes any activities above an existing UpcomingEventsActivity in the task
        // instead of launching a new one on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets the pending
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder  notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(pushNotificationItem.getTitle())
                .setContentText(pushNotificationItem.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 0 makes each new push replace the notification already shown rather than
        // adding a second one.
        notificationManager.notify(0,notificationBuilder.build());
    }
}
