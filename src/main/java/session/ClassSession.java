package session;

import android.content.Context;

/** The class (course group) the user studies in now; 0 when none is chosen. */
public class ClassSession {

    public static long getClassId(Context context) {
        return context.getSharedPreferences("class_session", Context.MODE_PRIVATE).getLong("class_id", 0);
    }

    public static void setClassId(Context context, long classId) {
        context.getSharedPreferences("class_session", Context.MODE_PRIVATE).edit().putLong("class_id", classId).apply();
    }

    /** The class that sku 8 studies in; 0 when none is set. */
    public static long getSpecialClassId(Context context) {
        return context.getSharedPreferences("class_session", Context.MODE_PRIVATE).getLong("special_class_id", 0);
    }
}
