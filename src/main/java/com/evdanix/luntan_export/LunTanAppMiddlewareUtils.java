package com.evdanix.luntan_export;

import android.content.Context;
import android.content.Intent;

import com.evdanix.duiba.luntan.topic.SendTopicActivity;

/** The forum module's entry points for the app. */
public class LunTanAppMiddlewareUtils {

    public static void startSendTopicActivity(Context context) {
        context.startActivity(new Intent(context, SendTopicActivity.class));
    }
}
