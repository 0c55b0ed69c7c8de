/*
 * Keeps one context, set by init and read by getString, and wraps the platform log calls so that a
 * null message is logged as the text "null".
 */
package com.bokecc.common.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Shared helpers of the classroom and live-streaming parts: logging, the application context they
 * read strings with, and the storage root.
 */
public class Tools {
    private static final String TAG = "CCTools";
    private static Context context;

    public static void init(Context context) {
        // Keeps the application context when there is one, so the static field does not keep a
        // shorter-lived context such as an Activity alive.
        Tools.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void handleException(String tag, Throwable e) {
        // Passes the throwable too, so its stack trace is logged under the message.
        Log.e(tag, String.valueOf(e), e);
    }

    public static String getString(int resId) {
        // Throws NullPointerException if init has not run yet, because context is still null.
        return context.getString(resId);
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
