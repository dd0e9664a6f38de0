/*
 * Feeds push intents straight into the listener service through Robolectric and then inspects what
 * the shadow notification manager holds. The first test follows the tap path. The notification's
 * content intent is unwrapped and handed to the action receiver, which must start the deep-link
 * activity with the push's url. The second test delivers two plain pushes in turn and checks that
 * the notification listed first carries the newer body, both in its text and in its tap intent.
 */
package com.tellalio.android.argus.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push delivered to the listener service shows a notification; tapping it opens its deep link. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Test
    public void pushShowsNotificationWhoseTapOpensTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionController.setDefaultSession(new Session("1001", "token"));
        // The action is the platform's push receive action. The aps extra is a JSON string: its
        // alert becomes the content text, and its url becomes the link that is opened.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender")
                .putExtra("type", "social")
                .putExtra("aps", "{\"alert\":\"Ann liked your log\",\"url\":\"com.cyvoria.glucosebuddyfree://checkins/42/likes\"}");
        // create() followed by startCommand() hands the intent to the service on the test thread,
        // so the notification is posted by the time this line returns.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ann liked your log", shadowOf(shown).getContentText().toString());
        // The notification's channel id must belong to a channel that was registered with the
        // manager.
        assertTrue(manager.getNotificationChannels().stream().anyMatch(made -> made.getId().equals(shown.getChannelId()))); // one the app made

        // The shadow exposes the intent wrapped in the content PendingIntent; passing that intent
        // to the receiver plays the part of the user's tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        new GcmOnNotificationActionReceiver().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ParseDeepLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.cyvoria.glucosebuddyfree://checkins/42/likes", opened.getDataString());
    }

    /** Of two plain pushes (a title and a body, no link), the tap on the notification opens the app with the newer one. */
    @Test
    public void plainPushTapCarriesTheNewerPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionController.setDefaultSession(new Session("1001", "token"));
        // Both pushes share the title and differ only in body, and they are delivered in this
        // order, so the second one is the newer.
        for (String body : new String[] {"Old news", "New news"}) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtra("title", "Hi").putExtra("body", body);
            Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New news", shadowOf(shown).getContentText().toString());
        // The tap intent carries the push as a bundle extra named push, and its body must also be
        // the newer one.
        assertEquals("New news", shadowOf(shown.contentIntent).getSavedIntent().getBundleExtra("push").getString("body"));
    }
}
