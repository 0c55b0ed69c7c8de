/*
 * Static accessors read and write one private preferences file through the application context, so
 * callers need no context of their own. login writes all five fields in a single apply. The
 * getters fall back to 0, false or empty text when nothing is stored.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdanix.qbank.utils.AppContextHolder;

/**
 * The signed-in user, the app's one login state: user id 0 is a guest. Kept in the app's
 * preferences; SsxGlobals, UserStatusHelper and AppConfig read it.
 */
public class UserSession {

    public static long getUserId() {
        return prefs().getLong("user_id", 0);
    }

    public static boolean isLogin() {
        return getUserId() > 0;
    }

    public static boolean isConsultant() {
        return prefs().getBoolean("consultant", false);
    }

    public static String getUserName() {
        return prefs().getString("user_name", "");
    }

    public static String getUserHead() {
        return prefs().getString("user_head", "");
    }

    public static String getMobile() {
        return prefs().getString("mobile", "");
    }

    /**
     * apply writes to disk in the background, but reads made later in this process already see the
     * new values.
     */
    public static void login(long userId, String name, String head, String mobile, boolean consultant) {
        prefs().edit().putLong("user_id", userId).putString("user_name", name).putString("user_head", head)
                .putString("mobile", mobile).putBoolean("consultant", consultant).apply();
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }
}
