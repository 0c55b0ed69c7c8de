package com.evdanix.ssx.app_ssx;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** The SSX pages' analytics: the event goes to Umeng. */
public class SsxTrack {

    public static void track(Context context, String scene, String event, String page, String position) {
        MobclickAgent.onEvent(context, event);
    }
}
