/*
 * Stand-in for the Crittercism crash-reporting service's client, which is outside code that
 * cannot be had here: it only logs what the app gives it.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Crittercism {
    private static final String TAG = "Crittercism";

    public static void init(Context context, String appId, JSONObject settings) {
        Log.i(TAG, "init " + appId + " " + settings);
    }

    /**
     * In this stub the exception is only logged, unlike Crittercism, which reports it to its
     * service.
     */
    public static void logHandledException(Throwable exception) {
        Log.w(TAG, "handled exception", exception);
    }
}
