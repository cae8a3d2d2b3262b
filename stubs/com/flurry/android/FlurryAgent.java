/*
 * Stand-in for the Flurry analytics SDK, which can't be had here: only the three
 * members that Analytics calls. Each writes the call to the log and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Only logs here; the real SDK starts a session.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + context.getPackageName() + " key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getPackageName());
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }
}
