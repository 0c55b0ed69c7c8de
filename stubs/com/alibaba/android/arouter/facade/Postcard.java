package com.alibaba.android.arouter.facade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Stand-in for ARouter's Postcard: a route path and the activity registered for it. */
public class Postcard {
    private final Context context;
    private final String path;
    private final Class<?> destination;

    public Postcard(Context context, String path, Class<?> destination) {
        this.context = context;
        this.path = path;
        this.destination = destination;
    }

    /** Opens the registered activity; with no route for the path it does nothing and returns null. */
    public Object navigation() {
        if (destination == null) {
            Log.w("ARouter", "no route for " + path);
            return null;
        }
        context.startActivity(new Intent(context, destination).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return null;
    }
}
