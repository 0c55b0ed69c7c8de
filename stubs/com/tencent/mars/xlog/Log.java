package com.tencent.mars.xlog;

/** Stand-in for Tencent mars' xlog, which can't be had: it writes to Android's log. */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
