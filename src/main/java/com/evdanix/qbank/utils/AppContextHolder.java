package com.evdanix.qbank.utils;

import android.content.Context;

/** The one application context the app's parts read; the Application sets it at start. */
public class AppContextHolder {
    private static Context context;

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
