/*
 * Shows a local notification and caches every notification text shown since the last click or
 * dismissal. doNotify appends the text and url to notifyCache, then builds the notification under
 * a fixed channel. When more than one entry is cached, an inbox-style summary lists every cached
 * text and shows the count as its number. Click and delete both broadcast to SFBroadcastReceiver,
 * which reads notifyCache and clears it.
 */
package com.zalrilin.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SFNotification {

    /**
     * Entries are maps with text and url keys, oldest first. SFBroadcastReceiver clears the cache
     * on click or dismissal.
     */
    public static Vector<Map<String, String> > notifyCache = new Vector<Map<String, String> >();

    public static void doNotify(Context context, String packageName, String ticker, String title, String text, String url, int id) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("text", text);
        data.put("url", url);

        // Added before building, so the size check below already counts this notification.
        notifyCache.add(data);

        doNotifyOnAndroid8(context, packageName, ticker, title, text, url, id);
    }

    private static void doNotifyOnAndroid8(Context context, String packageName, String ticker, String title, String text, String url, int id)
    {
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "1" is created on every call. Android treats an existing id as the same channel,
        // so only one channel results.
        String channelId = "1";
        String name = "Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT; //设置通知的重要程度
        NotificationChannel channel = new NotificationChannel(channelId,name,importance);//渠道
        channel.enableLights(true); //如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
        channel.setLightColor(Color.RED);//设置通知出现时的闪灯（如果 android 设备支持的话）
        notificationManager.createNotificationChannel(channel);

        int iconId = context.getApplicationInfo().icon;
        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setSmallIcon( iconId );
        builder.setTicker( ticker );
        builder.setAutoCancel(true);

        // With two or more cached entries, the title comes from a string resource and the
        // collapsed text is the oldest entry; the title and text arguments are then ignored. For
        // example, three cached texts show the first text, number 3, and three inbox lines.
        if (notifyCache.size() > 1)
        {
            int resId = SFResourceUtils.getStringId(context, "mangoLib_Notification_title");
            builder.setContentTitle(context.getString(resId));
            builder.setContentText(notifyCache.get(0).get("text"));
            builder.setNumber(notifyCache.size());

            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(resId));

            for (int i = 0; i < notifyCache.size(); i++)
            {
                inboxStyle.addLine(notifyCache.get(i).get("text"));
            }

            builder.setStyle(inboxStyle);
        }
        else
        {
            builder.setContentTitle( title );
            builder.setContentText( text );
        }

        {
            Intent clickIntent = new Intent(context, SFBroadcastReceiver.class);
            clickIntent.setAction("notification_clicked");
            // FLAG_IMMUTABLE is required when targeting API 31 and above; FLAG_ONE_SHOT lets each
            // pending intent fire once.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);

            Intent delIntent = new Intent(context, SFBroadcastReceiver.class);
            delIntent.setAction("notification_cancelled");
            // Dismissing the notification sends notification_cancelled, which clears the cache
            // without opening anything.
            PendingIntent delPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, delIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(delPendingIntent);
        }

        Notification notification = builder.build();
        // Assigned after build, replacing whatever defaults the builder set, then ORed to request
        // sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Posting with an id that is already shown replaces that notification, so a summary sent
        // with the same id takes the place of the earlier single entry.
        notificationManager.notify( id, notification );
    }

    /**
     * Sets up the same click and delete pending intents as the block in doNotifyOnAndroid8, but
     * for a NotificationCompat builder.
     */
    private static void setIntent(NotificationCompat.Builder builder, Context context, String packageName, String ticker) throws ClassNotFoundException {
        Intent clickIntent = new Intent(context, SFBroadcastReceiver.class);
        clickIntent.setAction("notification_clicked");
        PendingIntent contentIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        Intent delIntent = new Intent(context, SFBroadcastReceiver.class);
        delIntent.setAction("notification_cancelled");
        PendingIntent delPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, delIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(delPendingIntent);
    }
}
