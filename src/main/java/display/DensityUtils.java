package display;

import android.content.Context;

import com.evdanix.qbank.utils.AppContextHolder;

/** Screen sizes. */
public class DensityUtils {
    /** dp in px on the screen's density (the app context's without a context). */
    public static float dpToPx(Context context, float dp) {
        return dp * (context != null ? context : AppContextHolder.getContext()).getResources().getDisplayMetrics().density;
    }
}
