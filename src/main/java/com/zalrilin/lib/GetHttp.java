/*
 * Performs a blocking HTTP GET by running the request on a worker thread and joining it, so status
 * and body are ready when GetWeb returns. The worker writes state and result, and the join makes
 * those writes visible to the caller that then reads them.
 */
package com.zalrilin.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET. GetWeb runs it on a thread of its own and waits for it, so a caller on the main
 * thread can use it; getState is the HTTP status (0 when nothing answered), getResult the body.
 */
public class GetHttp {

    private final String url;
    /**
     * Stays 0 when the connection fails before a status arrives. If GetWeb runs again on the same
     * object and fails, it keeps the earlier value.
     */
    private int state = 0;
    /**
     * Stays empty until a body has been read in full. A read that fails partway leaves it
     * unchanged.
     */
    private String result = "";

    public GetHttp(String url) {
        this.url = url;
    }

    public void GetWeb() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    // The status is read before getInputStream. It is therefore kept even when
                    // HttpURLConnection throws for a 4xx or 5xx status, and result then stays
                    // empty.
                    state = con.getResponseCode();
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Every line gets a trailing newline, the last one included, so a body "a"
                        // becomes "a\n".
                        sb.append(line).append('\n');
                    }
                    br.close();
                    result = sb.toString();
                } catch (Exception e) {
                    Log.e("GetHttp", "http error: " + e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        });
        thread.start();
        try {
            // If the wait is interrupted, the interrupt flag is restored and GetWeb returns early,
            // possibly before state and result are set.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getState() {
        return state;
    }

    public String getResult() {
        return result;
    }
}
