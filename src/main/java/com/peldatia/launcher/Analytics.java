/*
 * Wraps the Flurry agent so that a session starts only after a background DNS check succeeds,
 * while ending sessions and logging events call the agent directly on the caller's thread.
 */
package com.peldatia.launcher;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.net.InetAddress;

public final class Analytics {

    private static final String TAG = "FlurryAgent ";

    static {
        try {
            Class.forName("android.os.AsyncTask");

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startSession(final Context context, final String apiKey) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread for up to DNS_LOOKUP_TIMEOUT milliseconds; a null
                // result means no answer came in time.
                InetAddress inetAddress = new DnsResolver().resolve("www.naver.com");
                if (inetAddress != null) { // network exist
                    FlurryAgent.onStartSession(context, apiKey);
                }
            }
        };
        new Thread(r).start();
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void logEvent(String eventName) {
        Log.d(Analytics.TAG, "Flurry Event: " + eventName);
        FlurryAgent.logEvent(eventName);
    }
}
