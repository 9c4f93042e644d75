/*
 * Builds the messaging service with Robolectric and passes it a RemoteMessage made from a raw
 * Bundle. It then reads the notification posted with id 0 from the shadow NotificationManager. One
 * test sends a notification payload under gcm.n.* keys and checks the title, the text, and that
 * the tap target is UpcomingEventsActivity. The other test sends only plain title and body data
 * keys and expects the same fields to be shown from them.
 */
package com.alnemex.szczecinek.PushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents.UpcomingEventsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    /**
     * Hands the message to the service and returns the notification it shows.
     */
    private static Notification shown(Bundle message) {
        // The service is only created, not started; onMessageReceived is called directly with a
        // message built from its raw Bundle form.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by id 0; if the service posted under another id, this returns
        // null and the extras read in the caller throws.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void notificationMessageIsShownAndOpensUpcomingEvents() {
        Bundle message = new Bundle();
        // Marks the Bundle as carrying a notification payload, so the gcm.n.title and gcm.n.body
        // keys are read as that notification's title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Night at the museum");
        message.putString("gcm.n.body", "Tonight from 6 pm");
        Notification notification = shown(message);
        assertEquals("Night at the museum", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tonight from 6 pm", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(UpcomingEventsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageIsShownFromItsData() {
        // Without gcm.n.* keys the message has no notification part; title and body arrive only in
        // its data map.
        Bundle message = new Bundle();
        message.putString("title", "Museum closed");
        message.putString("body", "Closed on Monday");
        Notification notification = shown(message);
        assertEquals("Museum closed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Closed on Monday", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
