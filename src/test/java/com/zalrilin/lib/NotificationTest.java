/*
 * Tests SFBroadcastReceiver and SFNotification by sending the same game_receiver broadcast and
 * extras that SFAlarmManager schedules. It then reads what the shadow notification and alarm
 * managers hold. notifyCache is static, so clearCache empties it before each test to keep messages
 * from leaking between tests.
 */
package com.zalrilin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalrilin.fytx2.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Sends the receiver's broadcasts as Android delivers them and reads the posted notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void clearCache() {
        SFNotification.notifyCache.clear();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void broadcast(int id, String title, String text, String url, String httpUrl) {
        // setPackage delivers the broadcast to this app's own receiver. Idling the looper
        // afterwards runs onReceive before the asserts.
        app.sendBroadcast(new Intent("com.zalrilin.fytx2.game_receiver").setPackage(app.getPackageName())
                .putExtra("flag", 0).putExtra("packageName", "").putExtra("ticker", text).putExtra("title", title)
                .putExtra("url", url).putExtra("httpUrl", httpUrl).putExtra("text", text).putExtra("id", id));
        ShadowLooper.idleMainLooper();
    }

    private static String string(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void localBroadcastPostsOneThenTheInbox() {
        broadcast(1, "Daily gift", "Come back for your gift", "", "");
        Notification one = notifications.getNotification(1);
        assertEquals("Daily gift", string(one, Notification.EXTRA_TITLE));
        assertEquals("Come back for your gift", string(one, Notification.EXTRA_TEXT));

        // A second message while the first is still cached turns the notification into an inbox.
        // It gets the title "New messages", number 2, and the newest text as the second line.
        broadcast(2, "Energy", "Your energy is full", "", "");
        Notification inbox = notifications.getNotification(2);
        assertEquals("New messages", string(inbox, Notification.EXTRA_TITLE));
        assertEquals(2, inbox.number);
        CharSequence[] lines = inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Your energy is full", lines[1].toString());
    }

    @Test
    public void serverListSchedulesFutureEntriesAndTheAlarmNotifies() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Times are Unix seconds: one entry an hour ahead and one a minute past.
        String list = "[{\"id\":5,\"time\":" + (now + 3600) + ",\"title\":\"Boss\",\"message\":\"The boss is up\"},"
                + "{\"id\":6,\"time\":" + (now - 60) + ",\"title\":\"Old\",\"message\":\"Past\"}]";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any other path answers 500 with a body that is not JSON.
            boolean ok = exchange.getRequestURI().getPath().equals("/notices");
            byte[] body = (ok ? list : "error").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        try {
            // With only httpUrl set, the receiver fetches a list rather than posting. A failing
            // fetch schedules no alarm.
            broadcast(0, "", "", "", base + "/broken");
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

            broadcast(0, "", "", "", base + "/notices");
        } finally {
            server.stop(0);
        }
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The future entry is scheduled at its time in milliseconds, with 2 s of slack. The past
        // entry is skipped.
        assertEquals((now + 3600) * 1000, scheduled.get(0).getTriggerAtMs(), 2000);
        // Fetching only schedules; nothing is posted until an alarm delivers its broadcast.
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Sending the scheduled PendingIntent delivers the broadcast the alarm carries. That posts
        // notification 5 with the entry's title and message.
        scheduled.get(0).operation.send();
        ShadowLooper.idleMainLooper();
        Notification boss = notifications.getNotification(5);
        assertEquals("Boss", string(boss, Notification.EXTRA_TITLE));
        assertEquals("The boss is up", string(boss, Notification.EXTRA_TEXT));
        // Id 6 lay in the past, so it was never scheduled or posted.
        assertNull(notifications.getNotification(6));
    }

    @Test
    public void tapOpensTheCachedUrlOrTheGame() throws Exception {
        broadcast(1, "Event", "A new event", "https://example.invalid/event", "");
        // Tapping a notification that has a url opens that url with ACTION_VIEW and empties the
        // cache.
        notifications.getNotification(1).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.invalid/event", opened.getDataString());
        assertTrue(SFNotification.notifyCache.isEmpty());

        // Without a url, the tap starts MainActivity instead.
        broadcast(2, "Gift", "A gift", "", "");
        notifications.getNotification(2).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissClearsTheCache() throws Exception {
        broadcast(1, "Gift", "A gift", "", "");
        // Android 12 and later refuse a pending intent that states no mutability.
        assertTrue(shadowOf(notifications.getNotification(1).contentIntent).isImmutable());
        assertTrue(shadowOf(notifications.getNotification(1).deleteIntent).isImmutable());
        // Dismissing runs the deleteIntent, which empties the cache without a tap.
        notifications.getNotification(1).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(SFNotification.notifyCache.isEmpty());
    }
}
