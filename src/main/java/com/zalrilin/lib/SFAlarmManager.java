/*
 * Schedules and cancels one-off wake-up alarms that deliver a notification's fields as broadcast
 * extras. Both paths build the PendingIntent from the same action, receiver class and request code
 * (the id). PendingIntent matching ignores extras, so cancelNotify matches the alarm that
 * alarmNotify set for that id.
 */
package com.zalrilin.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-off alarms that broadcast "com.zalrilin.fytx2.game_receiver" to SFBroadcastReceiver with the
 * notification's extras, keyed by the notification id.
 */
public class SFAlarmManager {

    public static void alarmNotify(Context context, String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // optInt gives 0 when "id" is missing, so all such alarms share request code 0 and replace
        // one another.
        int id = obj.optInt("id");
        Intent intent = newIntent(context)
                .putExtra("flag", obj.optInt("flag"))
                .putExtra("packageName", obj.optString("packageName"))
                .putExtra("ticker", obj.optString("ticker"))
                .putExtra("title", obj.optString("title"))
                .putExtra("url", obj.optString("url"))
                .putExtra("httpUrl", obj.optString("httpUrl"))
                .putExtra("text", obj.optString("text"))
                .putExtra("id", id);
        // triggerOffset is in seconds. For example, 60 sets the alarm 60000 ms from now, and a
        // missing value makes it fire at once.
        long triggerAt = System.currentTimeMillis() + obj.optLong("triggerOffset") * 1000;
        // AlarmManager.set cancels any earlier alarm for an equal PendingIntent. Together with
        // FLAG_UPDATE_CURRENT, a second call with the same id replaces both the time and the
        // extras.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(context, id, intent));
    }

    public static void cancelNotify(Context context, int id) {
        alarmManager(context).cancel(pendingIntent(context, id, newIntent(context)));
    }

    private static Intent newIntent(Context context) {
        return new Intent(context, SFBroadcastReceiver.class).setAction("com.zalrilin.fytx2.game_receiver");
    }

    private static PendingIntent pendingIntent(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
