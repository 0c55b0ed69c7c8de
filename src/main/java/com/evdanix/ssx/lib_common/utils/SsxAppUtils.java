/*
 * Reads class and sku ids from their session and config stores. Keeps the SSX pages' flags in the
 * private preferences file "ssx_app", where once-a-day prompts store the date they were last shown
 * under "shown_<key>".
 */
package com.evdanix.ssx.lib_common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import appconfig.AppConfig;
import session.ClassSession;
import session.UserSession;

public class SsxAppUtils {

    public static int getCurrentClassId(Context context) {
        // The long id is cast to int, which keeps only its low 32 bits.
        return (int) ClassSession.getClassId(context);
    }

    public static long getSku(Context context) {
        return AppConfig.getInstance().getSkuId();
    }

    public static int getSpecialClassId(Context context) {
        return (int) ClassSession.getSpecialClassId(context);
    }

    /** Whether the once-a-day prompt {@code key} was marked shown today. */
    public static boolean isTodayShown(Context context, String key) {
        // A prompt marked on an earlier day, or never marked, does not match today's yyyy-MM-dd
        // string, so it counts as not shown.
        return today().equals(prefs(context).getString("shown_" + key, ""));
    }

    public static void markShown(Context context, String key) {
        // apply updates the in-memory preferences at once and writes to disk later, so
        // isTodayShown sees the mark right away.
        prefs(context).edit().putString("shown_" + key, today()).apply();
    }

    /** The key the user's pages are opened with: the signed-in user's id, "0" for a guest. */
    public static String getUserKey(Context context) {
        return String.valueOf(UserSession.getUserId());
    }

    public static void setNoticeRead(Context context, boolean read) {
        prefs(context).edit().putBoolean("notice_read", read).apply();
    }

    private static String today() {
        // Locale.US keeps the digits ASCII; the day follows the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The SSX pages' own flags. */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ssx_app", Context.MODE_PRIVATE);
    }
}
