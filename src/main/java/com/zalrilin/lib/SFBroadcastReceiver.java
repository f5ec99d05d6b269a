/*
 * Handles three broadcast actions for local notifications. The game receiver action either fetches
 * a JSON list from httpUrl and schedules each future entry through SFAlarmManager, or shows a
 * notification at once through SFNotification.doNotify, which also appends to the shared
 * notifyCache. A click opens the first usable cached url in a viewer, or brings the main activity
 * to the front. A click or a dismissal clears notifyCache, so the next notification starts a fresh
 * summary.
 */
package com.zalrilin.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v( "MyService", "SFBroadcastReceiver " + intent.getAction());
        final String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        if (action.equals("com.zalrilin.fytx2.game_receiver"))
        {
            final int flag = bundle.getInt( "flag" );
            final String packageName = bundle.getString( "packageName" );
            final String ticker = bundle.getString( "ticker" );
            final String title = bundle.getString( "title" );
            final String url = bundle.getString( "url" );
            final String httpUrl = bundle.getString( "httpUrl" );
            final String text = bundle.getString( "text" );
            final int    id   = bundle.getInt( "id" );

            Log.i("cocos", "SFNotification.onReceive:" + text);

            // Both the empty string and the literal text "null" count as having no URL, which
            // leads to showing the notification directly.
            if (!httpUrl.equals("") && !httpUrl.equals("null")) {
                GetHttp http = new GetHttp(httpUrl);
                http.GetWeb();

                // Only an HTTP 200 state leads to scheduling. Any other state ends the broadcast
                // without a notification.
                if (http.getState() == HttpURLConnection.HTTP_OK) {
                    try {
                        addNotify(context, http.getResult());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                SFNotification.doNotify(context, packageName, ticker, title, text, url, id);
            }
        }
        else if( action.equals("notification_clicked") )
        {
            boolean hasUrl = false;
            String url = "";
            Vector<Map<String, String> > cacheList = SFNotification.notifyCache;

            // Scans the cache oldest first and stops at the first usable url. If none qualifies,
            // url still holds the last entry's value, but hasUrl stays false, so that value is not
            // used.
            for (int i = 0; i < cacheList.size(); i++)
            {
                Map<String, String> data = cacheList.get(i);
                url = data.get("url");

                if (url != null && url.length() > 0 && !url.equals("null"))
                {
                    hasUrl = true;
                    break;
                }
            }

            // Cleared before launching, so the next notification is built as a single entry and
            // not added to the inbox summary.
            SFNotification.notifyCache.clear();

            Intent startIntent = null;

            if (hasUrl)
            {
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver
                // context, not an activity.
                startIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url));
            }
            else
            {
                try {

                    Class cls = Class.forName("com.zalrilin.fytx2.MainActivity");
                    // CLEAR_TOP together with SINGLE_TOP brings back an existing instance of the
                    // activity instead of stacking a new one.
                    startIntent = new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            context.startActivity(startIntent);
        }
        else if(action.equals("notification_cancelled"))
        {
            // A dismissed notification also drops its cached entries, so the summary count starts
            // again from one.
            SFNotification.notifyCache.clear();
        }
    }

    /**
     * Expects a JSON array of objects, each with time in epoch seconds and an id. Entries whose
     * time is not in the future are skipped. For each kept entry, any alarm with the same id is
     * cancelled first, so a refreshed list does not add a second alarm for that key.
     */
    public void addNotify(Context context, String status) throws JSONException {
        Log.i("GetHttp", "refresh notify alarm");

        JSONArray array= new JSONArray(status);
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject obj = (JSONObject)array.get(i);
            long time = obj.getLong("time");
            long now = System.currentTimeMillis() / 1000;

            if (time > now) {
                String message = obj.optString("message");
                // This is the class name of the receiving Context object, not a package name read
                // from the application.
                final String packName = context.getClass().getName();
                // The delay is in seconds: for example, time 1000 with now at 940 gives a
                // triggerOffset of 60.
                final int    delay = (int)(time - now);
                final int    key = obj.getInt("id");

                Log.i("GetHttp", "httpAddNotify key=" + key + "  delalt=" + delay + "  packName=" + packName);

                try {
                    // The message fills both ticker and text, and the whole enriched object is
                    // handed over as a JSON string.
                    obj.put( "ticker", message );
                    obj.put( "text", message );
                    obj.put( "tag", "once" );
                    obj.put( "triggerOffset", delay);
                    obj.put( "packageName", packName);

                    SFAlarmManager.cancelNotify(context, key);
                    SFAlarmManager.alarmNotify(context, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
