package com.evdanix.ssx.lib_common.utils;

import android.content.Context;

import appconfig.AppConfig;
import session.ClassSession;

public class SsxAppUtils {

    public static int getCurrentClassId(Context context) {
        return (int) ClassSession.getClassId(context);
    }

    public static long getSku(Context context) {
        return AppConfig.getInstance().getSkuId();
    }

    public static int getSpecialClassId(Context context) {
        return (int) ClassSession.getSpecialClassId(context);
    }
}
