package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng's analytics SDK, which can't be had: an event goes to Android's log. */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        android.util.Log.i("MobclickAgent", "event " + eventId);
    }
}
