/*
 * Checks the push path. A Firebase message bundle becomes a notification with a custom content
 * view, its background image loads asynchronously, and its content intent carries the message's
 * messageCode back to the running MainActivity. The first test posts one push through app.push.
 * The second calls onMessageReceived twice on one service instance, so both notifications exist at
 * once. Both read what was posted through Robolectric's shadow of NotificationManager.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import hk.com.obmevio.hdl.and.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: a push shows the custom notification; tapping it opens MainActivity with the messageCode. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushShowsTheCustomNotificationThatOpensTheGame() throws Exception {
        AppDriver app = AppDriver.start();
        Context context = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        push.putString(RemoteMessage.KEY_TITLE, "限時活動");
        push.putString(RemoteMessage.KEY_BODY, "今晚八點開始");
        // The image URL points at the test server, so the background is fetched over HTTP like a
        // real push image.
        push.putString(RemoteMessage.KEY_IMAGE_URL, AppDriver.server().getUrl() + "/resource/push/bg.png");
        push.putString("messageCode", "event_0801");
        Notification notification = app.push(push);
        // One push posts exactly one notification.
        assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals("限時活動", notification.extras.getString(Notification.EXTRA_TITLE));
        // contentView is a RemoteViews; apply inflates it into a real View so its TextViews and
        // ImageView can be read.
        View view = notification.contentView.apply(context, null);
        assertEquals("限時活動", ((TextView) view.findViewById(R.id.notif_title)).getText().toString());
        assertEquals("今晚八點開始", ((TextView) view.findViewById(R.id.notif_content)).getText().toString());
        // Polls up to 300 times at 100 ms, about 30 s in all, and re-inflates the RemoteViews each
        // round, since a view inflated earlier does not pick up a bitmap set on the RemoteViews
        // afterwards.
        for (int i = 0; i < 300 && ((ImageView) view.findViewById(R.id.push_bg)).getDrawable() == null; i++) {
            Thread.sleep(100); // Glide loads the background on its own threads
            app.settle();
            view = notification.contentView.apply(context, null);
        }
        assertNotNull(((ImageView) view.findViewById(R.id.push_bg)).getDrawable());

        Activity game = app.top();
        // Sending the PendingIntent and then settling lets the activity start run before top() is
        // read.
        notification.contentIntent.send();
        app.settle();
        assertSame(game, app.top()); // singleTask: the running game gets the Intent
        // The Intent saved in the PendingIntent holds the messageCode from the push bundle.
        assertEquals("event_0801", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("messageCode"));
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        AppDriver app = AppDriver.start();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The title is set to the code itself, so each notification's title names the message its
        // tap must open.
        for (String code : new String[] {"event_0801", "event_0802"}) { // both arrive while the service runs
            Bundle push = new Bundle();
            push.putString(RemoteMessage.KEY_TITLE, code);
            push.putString("messageCode", code);
            service.onMessageReceived(new RemoteMessage(push));
        }
        app.settle();
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications are shown, so the second push does not replace the first.
        assertEquals(2, shown.size());
        for (Notification notification : shown) { // tapping the older one opens its own message
            // Compares each notification's title with the messageCode its own PendingIntent holds;
            // if the two notifications shared an intent or one overwrote the other, one of the
            // pair would fail.
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE),
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("messageCode"));
        }
    }
}
